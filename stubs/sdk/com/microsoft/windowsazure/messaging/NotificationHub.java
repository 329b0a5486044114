// Stand-in for the Azure notification hub client. register answers a registration id ("hub-" + a UUID, kept
// for the device) and, like the real client, keeps the registration in the app's SharedPreferences
// "stub.notificationhub": registrationId, pnsHandle and tags (comma-separated).
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class NotificationHub {

	private final Context mContext;

	public NotificationHub(String notificationHubPath, String connectionString, Context context) {
		mContext = context;
	}

	public String register(String pnsHandle, String... tags) throws Exception {
		SharedPreferences prefs = mContext.getSharedPreferences("stub.notificationhub", Context.MODE_PRIVATE);
		String registrationId = prefs.getString("registrationId", "hub-" + UUID.randomUUID());
		prefs.edit().putString("registrationId", registrationId).putString("pnsHandle", pnsHandle)
				.putString("tags", TextUtils.join(",", tags)).commit();
		return registrationId;
	}
}
