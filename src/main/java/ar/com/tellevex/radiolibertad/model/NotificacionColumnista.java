/*
 * Handles columnist and featured-person notifications for logged-in users only. It asks the server
 * whether the user follows the columnist named by getIdNotificable, and only when the answer is
 * true does it run the base execute. executeSteps then fetches that columnist, adds it to the
 * intent for RadioActivity and either shows a notification or opens the activity.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ar.com.tellevex.radiolibertad.RadioActivity;
import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.proxy.ColumnistasBaseProxy;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NotificacionColumnista  extends Notificacion {

    public NotificacionColumnista(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<NotificacionColumnista> CREATOR = new Parcelable.Creator<NotificacionColumnista>() {
        @Override
        public NotificacionColumnista createFromParcel(Parcel in) {
            return new NotificacionColumnista(in);
        }

        @Override
        public NotificacionColumnista[] newArray(int size) {
            return new NotificacionColumnista[size];
        }
    };

    /**
     * Because execute runs only inside the success callback, the notification is saved only when
     * the user is logged in and follows the columnist; otherwise, or on a network error, it is
     * dropped without a trace beyond the printed error.
     */
    @Override
    public void tryExecute(Context context, final boolean showNotification) {
        mContext = context;
        if (!AuthManager.isUserLogged(mContext))
            return;

        PreferenciasProxy prefProxy = new PreferenciasProxy(mContext);
        prefProxy.sigueColumnistaBase(getIdNotificable(),
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        if (response)
                            execute(showNotification);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(error);
                    }
                }
        );
    }

    @Override
    public Class<RadioActivity> getActivity() {
        return RadioActivity.class;
    }

    /**
     * Runs after setUpIntent, so mIntent already exists. The extra is added in the callback before
     * the intent is used; on a fetch error nothing is shown or opened.
     */
    @Override
    public void executeSteps(final boolean showNotification) {
        ColumnistasBaseProxy proxy = new ColumnistasBaseProxy(mContext);
        proxy.getById(getIdNotificable(),
                new Response.Listener<ColumnistaBase>() {
                    @Override
                    public void onResponse(ColumnistaBase response) {
                        // "Columnista" matches NotaPlayable.COLUMNISTA, the key used for the same
                        // kind of extra there.
                        mIntent.putExtra("Columnista", response);
                        if (showNotification)
                            showNotification();
                        else
                            performAction();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
    }
}
