// Stand-in for the Twitter kit's TwitterLoginButton. A click plays the Twitter authorization screen: the account
// the user signs in with is the system property "stub.twitter.account" (see services.AccountService). As the real
// one does, it answers the activity's onActivityResult with request code 140, posted on the main looper:
// RESULT_OK when the property is set, else RESULT_CANCELED; the app passes it on to onActivityResult here, which
// calls the callback's success with a TwitterSession, or failure with TwitterException("Authorize failed.").
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import stubs.sdk.ActivityResults;

public class TwitterLoginButton extends Button {

	private static final int REQUEST_CODE = 140;

	private Callback<TwitterSession> mCallback;

	public TwitterLoginButton(Context context) {
		this(context, null);
	}

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				authorize();
			}
		});
	}

	public void setCallback(Callback<TwitterSession> callback) {
		mCallback = callback;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			mCallback.success(new Result<>(new TwitterSession()));
		} else {
			mCallback.failure(new TwitterException("Authorize failed."));
		}
	}

	private void authorize() {
		Context context = getContext();
		while (!(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		int resultCode = System.getProperty("stub.twitter.account") != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		ActivityResults.deliver((Activity) context, REQUEST_CODE, resultCode, null);
	}
}
