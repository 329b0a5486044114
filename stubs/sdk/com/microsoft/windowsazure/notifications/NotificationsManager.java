// Stand-in for the Azure notifications client's NotificationsManager. handleNotifications registers, once per
// application, a receiver for ACTION_RECEIVE ("com.google.android.c2dm.intent.RECEIVE", the broadcast the
// push service delivers); each broadcast becomes a RemoteMessage of the intent's extras (the body under
// "gcm.notification.body") handed to a new instance of the registered handler class.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;

public class NotificationsManager {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static Context sApplication;
	private static Class<? extends NotificationsHandler> sHandlerClass;

	public static void handleNotifications(Context context, Class<? extends NotificationsHandler> handlerClass) {
		sHandlerClass = handlerClass;
		Context application = context.getApplicationContext();
		if (application != sApplication) {
			sApplication = application;
			application.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						sHandlerClass.getDeclaredConstructor().newInstance().onReceive(context, new RemoteMessage(intent.getExtras()));
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			}, new IntentFilter(ACTION_RECEIVE), Context.RECEIVER_EXPORTED);
		}
	}
}
