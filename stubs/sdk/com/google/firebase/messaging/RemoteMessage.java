// Stand-in for Firebase Messaging's RemoteMessage: a push message built from the extras of the broadcast that
// carries it. As in the real one, getNotification() is null unless the extras hold "gcm.notification.body".
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

	public static final String EXTRA_BODY = "gcm.notification.body";

	private final Bundle mBundle;

	public RemoteMessage(Bundle bundle) {
		mBundle = bundle;
	}

	public Notification getNotification() {
		return mBundle.containsKey(EXTRA_BODY) ? new Notification(mBundle.getString(EXTRA_BODY)) : null;
	}

	public static class Notification {

		private final String mBody;

		Notification(String body) {
			mBody = body;
		}

		public String getBody() {
			return mBody;
		}
	}
}
