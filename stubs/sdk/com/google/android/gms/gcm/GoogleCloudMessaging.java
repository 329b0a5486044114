// Stand-in for Google Cloud Messaging: register answers this app's registration id for the sender,
// "gcm-" + a UUID made on the first call and kept in the app's SharedPreferences "stub.gcm" under the sender id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String senderId) {
		SharedPreferences prefs = mContext.getSharedPreferences("stub.gcm", Context.MODE_PRIVATE);
		String registrationId = prefs.getString(senderId, "gcm-" + UUID.randomUUID());
		prefs.edit().putString(senderId, registrationId).commit();
		return registrationId;
	}
}
