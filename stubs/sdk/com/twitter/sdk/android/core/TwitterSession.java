// Stand-in for the Twitter kit's TwitterSession: the app reads nothing from it.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
