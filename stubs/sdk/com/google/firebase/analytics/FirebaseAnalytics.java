// Stand-in for Firebase Analytics: events are dropped; the constants hold the real event and parameter names.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

	public static class Event {
		public static final String LOGIN = "login";
		public static final String SEARCH = "search";
		public static final String SELECT_CONTENT = "select_content";
		public static final String SHARE = "share";
		public static final String SIGN_UP = "sign_up";
	}

	public static class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String METHOD = "method";
		public static final String SEARCH_TERM = "search_term";
	}

	/**
	 * Makes a new instance on every call, whereas the real getInstance hands back one shared
	 * instance.
	 */
	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params) {
	}
}
