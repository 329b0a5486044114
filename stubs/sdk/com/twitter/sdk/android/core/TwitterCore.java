// Stand-in for the Twitter kit's TwitterCore: hands out the API client.
package com.twitter.sdk.android.core;

public class TwitterCore {

	private static final TwitterCore sInstance = new TwitterCore();

	public static TwitterCore getInstance() {
		return sInstance;
	}

	public TwitterApiClient getApiClient() {
		return new TwitterApiClient();
	}
}
