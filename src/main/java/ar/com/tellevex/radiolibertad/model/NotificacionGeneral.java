/*
 * A notification with no extra data: it opens NotificacionesActivity through a system notification
 * or at once, making no server calls.
 */
package ar.com.tellevex.radiolibertad.model;

import android.os.Parcel;
import android.os.Parcelable;

import ar.com.tellevex.radiolibertad.NotificacionesActivity;

public class NotificacionGeneral extends Notificacion {

    public NotificacionGeneral(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<NotificacionGeneral> CREATOR = new Parcelable.Creator<NotificacionGeneral>() {
        @Override
        public NotificacionGeneral createFromParcel(Parcel in) {
            return new NotificacionGeneral(in);
        }

        @Override
        public NotificacionGeneral[] newArray(int size) {
            return new NotificacionGeneral[size];
        }
    };

    @Override
    public Class<NotificacionesActivity> getActivity() {
        return NotificacionesActivity.class;
    }

    @Override
    public void executeSteps(boolean showNotification) {
        if (showNotification)
            showNotification();
        else
            performAction();
    }

    /**
     * Reports that this notification has no action, unlike the base default.
     */
    @Override
    public boolean hasAction() {
        return false;
    }
}
