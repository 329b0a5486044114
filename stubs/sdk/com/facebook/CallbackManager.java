// Stand-in for the Facebook SDK's CallbackManager: onActivityResult with the login request code hands the login
// activity's result to the callback LoginManager registered: RESULT_OK gives onSuccess with a LoginResult for the
// account in the result intent, anything else onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

	private FacebookCallback<LoginResult> mLoginCallback;

	private CallbackManager() {
	}

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Stand-in only: called by LoginManager.registerCallback. */
	public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
		mLoginCallback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || mLoginCallback == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			mLoginCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(LoginManager.PROPERTY_ACCOUNT))));
		} else {
			mLoginCallback.onCancel();
		}
		return true;
	}
}
