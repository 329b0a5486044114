/*
 * Registers the app for push delivery. register() sets PushNotificationsHandler as the receiver of
 * incoming messages, builds the GCM client and the notification hub from the constants, then
 * starts a background task. That task obtains a GCM registration id and registers it with the hub
 * under a tag. register() must run first, because the task reads the mGcm and hub fields it sets.
 */
package ar.com.tellevex.radiolibertad.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

public class PushNotificationHubManager {

	private static final String HUB_LISTEN_CONNECTION_STRING = "Endpoint=sb://radio-notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
	private static final String HUB_NAME = "YOUR_HUB_NAME";
	private static final String SENDER_ID = "YOUR_SENDER_ID";

	private final Context mContext;
	private GoogleCloudMessaging mGcm;
	private NotificationHub hub;

	public PushNotificationHubManager(Context context) {
		mContext = context;
	}

	public void register() {
		// Initialize the Notification Hubs and registers the application
		NotificationsManager.handleNotifications(mContext, PushNotificationsHandler.class);
		mGcm = GoogleCloudMessaging.getInstance(mContext);
		hub = new NotificationHub(HUB_NAME, HUB_LISTEN_CONNECTION_STRING, mContext);
		registerWithNotificationHubs();
	}

	private void registerWithNotificationHubs() {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Both registration calls block on the network, so they run in doInBackground
					// off the main thread. An exception from either one is logged and returned as
					// the task result.
					String regid = mGcm.register(SENDER_ID);

					// Register with the "RELEASE" tag
					hub.register(regid, "RELEASE");

				} catch (Exception e) {
					Log.d("MainActivity", "Registration Exception Message - "
							+ e.getMessage());

					return e;
				}

				return null;
			}
		}.execute(null, null, null);
	}
}
