// Stand-in for the Twitter kit's AccountService. verifyCredentials answers, on the main looper, the signed-in
// account's User from the system property "stub.twitter.account" = "id|name|screenName|email|profileImageUrl"
// (all five fields), or a failure when it is not set.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

	public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> callback) {
		final String account = System.getProperty("stub.twitter.account");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					callback.failure(new TwitterException("No active session"));
					return;
				}
				String[] fields = account.split("\\|", -1);
				callback.success(new Result<>(new User(fields[0], fields[1], fields[2], fields[3], fields[4])));
			}
		});
	}
}
