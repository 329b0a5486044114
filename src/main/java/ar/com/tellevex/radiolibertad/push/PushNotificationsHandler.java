/*
 * Receives each push message, passes its notification body to Notificacion.factory and, when that
 * yields an object, runs it with tryExecute(context, true).
 */
package ar.com.tellevex.radiolibertad.push;

import android.content.Context;
import android.util.Log;

import ar.com.tellevex.radiolibertad.model.Notificacion;

import com.google.firebase.messaging.RemoteMessage;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class PushNotificationsHandler extends NotificationsHandler
{
	@Override
	public void onReceive(Context context, RemoteMessage message)
	{
		// A data-only message makes getNotification() return null. That exception, like any from
		// parsing or executing, is only logged.
		try
		{
			Notificacion notificacion = Notificacion.factory(message.getNotification().getBody());

			if (notificacion != null)
				notificacion.tryExecute(context, true);
		}
		catch (Exception e)
		{
			Log.e("PushNotification", "Error al recibir la notificaci\u00f3n " + e.getMessage());
		}
	}
}
