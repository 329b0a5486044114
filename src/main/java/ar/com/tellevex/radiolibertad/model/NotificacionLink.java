/*
 * A notification whose target is a web link. Instead of an intent for an activity it builds an
 * ACTION_VIEW intent with the link as data, so the device opens the link in whatever app handles
 * it. getActivity is never called here, since setUpIntent is overridden.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import ar.com.tellevex.radiolibertad.NotificacionesActivity;

public class NotificacionLink extends Notificacion {

    public NotificacionLink(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<NotificacionLink> CREATOR = new Parcelable.Creator<NotificacionLink>() {
        @Override
        public NotificacionLink createFromParcel(Parcel in) {
            return new NotificacionLink(in);
        }

        @Override
        public NotificacionLink[] newArray(int size) {
            return new NotificacionLink[size];
        }
    };

    @Override
    public void setUpIntent() {
        // A null or blank link returns at once and leaves mIntent unchanged.
        String url = getLink();
        if (url == null || url.trim().equals(""))
            return;
        // Links without a scheme are opened as http
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
            url = "http://" + url;
        mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse(url));
    }

    @Override
    public void executeSteps(boolean showNotification) {
        if (showNotification)
            showNotification();
        else
            performAction();
    }

    @Override
    public Class<NotificacionesActivity> getActivity() {
        return null;
    }
}
