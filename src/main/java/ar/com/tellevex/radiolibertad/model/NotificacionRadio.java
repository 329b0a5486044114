package ar.com.tellevex.radiolibertad.model;

import android.os.Parcel;
import android.os.Parcelable;

import ar.com.tellevex.radiolibertad.RadioActivity;

/**
 * Notification that opens RadioActivity. Unlike NotificacionNota, it adds no extra and needs no
 * login check.
 */
public class NotificacionRadio extends Notificacion {
	
	/**
	 * Instancia un nuevo NotificacionRadio.
	 *
	 * @param in el parcelable
	 */
	public NotificacionRadio(Parcel in) {
		super(in);		
	}
			
	@Override
	public Class<RadioActivity> getActivity() {	
		
		return RadioActivity.class;
	}


	/**
	 * Shows the notification, or performs its action right away.
	 */
	@Override
	public void executeSteps(boolean showNotification) {
		
		if (showNotification) 
			showNotification();
		else
			performAction();
	}
	
	
	/**
	 * Crea e implementa la interfaz Parcelable para que pueda ser tratado como un objeto único.
	 */
	public static final Parcelable.Creator<NotificacionRadio> CREATOR = new Parcelable.Creator<NotificacionRadio>() {
		
		@Override
		public NotificacionRadio createFromParcel(Parcel in) {
			
			return new NotificacionRadio(in);
		}
		
		@Override
		public NotificacionRadio[] newArray(int size) {
			
			return new NotificacionRadio[size];
		}
	};
}
