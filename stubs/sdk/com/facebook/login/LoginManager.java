// Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions plays the Facebook login screen: the
// account the user signs in with is the system property "stub.facebook.account" = "id|firstName|lastName|email"
// (all four fields). As the real login activity does, it answers the activity's onActivityResult with
// REQUEST_CODE (64206), posted on the main looper: RESULT_OK with the account as extra PROPERTY_ACCOUNT, or
// RESULT_CANCELED when the property is not set; the app passes it on to CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import stubs.sdk.ActivityResults;

public class LoginManager {

	public static final int REQUEST_CODE = 64206;
	public static final String PROPERTY_ACCOUNT = "stub.facebook.account";

	private static final LoginManager sInstance = new LoginManager();

	public static LoginManager getInstance() {
		return sInstance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		String account = System.getProperty(PROPERTY_ACCOUNT);
		int resultCode = account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		Intent data = new Intent().putExtra(PROPERTY_ACCOUNT, account);
		ActivityResults.deliver(activity, REQUEST_CODE, resultCode, data);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerLoginCallback(callback);
	}
}
