// Stand-in for Google Play services' GoogleApiClient (with Plus). connect() answers on the main looper: onConnected
// once an account has been picked for this app (ConnectionResult.startResolutionForResult keeps it in the app's
// SharedPreferences PREFS under KEY_ACCOUNT, as Play services remembers the account per app), otherwise
// onConnectionFailed with SIGN_IN_REQUIRED, whose resolution is the account picker.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public static final String PREFS = "stub.google";
	public static final String KEY_ACCOUNT = "account";

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private String mAccount;
	private boolean mConnecting;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final Context mContext;
		private ConnectionCallbacks mCallbacks;
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	public void connect() {
		if (mConnecting || mAccount != null) {
			return;
		}
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mConnecting = false;
				mAccount = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
				if (mAccount != null) {
					mCallbacks.onConnected(null);
				} else {
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				}
			}
		});
	}

	public void disconnect() {
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/** Stand-in only: the connected account, "id|givenName|familyName|email|imageUrl", read by Plus. */
	public String getAccount() {
		return mAccount;
	}
}
