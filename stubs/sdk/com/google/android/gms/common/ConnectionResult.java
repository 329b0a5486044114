// Stand-in for Google Play services' ConnectionResult. Its resolution is the account picker: the account the user
// picks is the system property "stub.google.account" = "id|givenName|familyName|email|imageUrl" (all five fields,
// imageUrl may be empty). With it set, the pick is kept in the app's SharedPreferences (GoogleApiClient.PREFS)
// and the activity gets onActivityResult(requestCode, RESULT_OK); without it, RESULT_CANCELED (the user backed
// out). The result is posted on the main looper.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

import stubs.sdk.ActivityResults;

public class ConnectionResult {

	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mErrorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		String account = System.getProperty("stub.google.account");
		if (account != null) {
			activity.getSharedPreferences(GoogleApiClient.PREFS, Context.MODE_PRIVATE).edit()
					.putString(GoogleApiClient.KEY_ACCOUNT, account).commit();
		}
		int resultCode = account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		ActivityResults.deliver(activity, requestCode, resultCode, null);
	}
}
