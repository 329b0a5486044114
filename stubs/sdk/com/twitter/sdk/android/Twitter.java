// Stand-in for the Twitter kit's Twitter kit object, handed to Fabric.with.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {

	public Twitter(TwitterAuthConfig authConfig) {
	}
}
