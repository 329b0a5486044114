/*
 * Notification for a nota, opening UltimoMomentoActivity; before running, it asks the preferences
 * service whether the nota is in the logged-in user's preferences.
 */
package ar.com.tellevex.radiolibertad.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ar.com.tellevex.radiolibertad.UltimoMomentoActivity;
import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NotificacionNota extends Notificacion {
	
	
	public NotificacionNota(Parcel in) {
		super(in);		
	}
			
	@Override
	public Class<UltimoMomentoActivity> getActivity() {	
		
		return UltimoMomentoActivity.class;
	}


	@Override
	public void tryExecute(Context ctx, final boolean showNotification) {
				
		mContext = ctx;
		
		// Without a logged-in user, no request is made and nothing runs.
		if (!AuthManager.isUserLogged(mContext))
			return;
		
		PreferenciasProxy proxy = new PreferenciasProxy(mContext);
		// The reply arrives asynchronously: execute runs from the callback only when the answer is
		// true, and an error response drops the notification.
		proxy.notaEnPreferencias(getIdNotificable(), new Response.Listener<Boolean>() {
			
			@Override
			public void onResponse(Boolean response) {
				if (response)
					execute(showNotification);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError ignoreError) {				
			}
		});
	}


	@Override
	public void executeSteps(boolean showNotification) {

		// The nota id is added as a string extra before either branch, so both paths carry it.
		mIntent.putExtra(NotaPlayable.NOTA, getIdNotificable().toString());
				
		if (showNotification)			
			showNotification();
		else
			performAction();
	}
	
	
	/**
	 * Crea e implementa la interfaz Parcelable para que pueda ser tratado como un objeto único
	 */
	public static final Parcelable.Creator<NotificacionNota> CREATOR = new Parcelable.Creator<NotificacionNota>() {
		
		@Override
		public NotificacionNota createFromParcel(Parcel in) {
			
			return new NotificacionNota(in);
		}
		
		@Override
		public NotificacionNota[] newArray(int size) {
			
			return new NotificacionNota[size];
		}
	};
}
