// Stand-in for the Facebook SDK's GraphRequest: the /me request answers, on the main looper, the signed-in
// account's profile: {"id", "name", "first_name", "last_name", "email"} from "id|firstName|lastName|email".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /me from the token's account string; setParameters ignores the requested fields, so all
 * five always come back, unlike the real request.
 */
public class GraphRequest {

	private final AccessToken mAccessToken;
	private final GraphJSONObjectCallback mCallback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		mAccessToken = accessToken;
		mCallback = callback;
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String[] fields = mAccessToken.mAccount.split("\\|", -1);
				JSONObject me = new JSONObject();
				try {
					me.put("id", fields[0]).put("name", fields[1] + " " + fields[2]).put("first_name", fields[1])
							.put("last_name", fields[2]).put("email", fields[3]);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				mCallback.onCompleted(me, new GraphResponse(me));
			}
		});
	}
}
