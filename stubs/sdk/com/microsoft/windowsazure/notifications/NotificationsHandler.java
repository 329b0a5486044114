// Stand-in for the Azure notifications client's NotificationsHandler: the app subclasses it to receive pushes.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public abstract class NotificationsHandler {

	public abstract void onReceive(Context context, RemoteMessage message);
}
