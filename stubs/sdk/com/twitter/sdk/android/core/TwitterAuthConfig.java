// Stand-in for the Twitter kit's TwitterAuthConfig: the app's consumer key and secret (unused here).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
