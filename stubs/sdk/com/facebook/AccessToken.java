// Stand-in for the Facebook SDK's AccessToken: the signed-in account ("id|firstName|lastName|email", see
// login.LoginManager), valid for 60 days like a real long-lived token.
package com.facebook;

import java.util.Date;

public class AccessToken {

	final String mAccount;
	private final Date mExpires = new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);

	AccessToken(String account) {
		mAccount = account;
	}

	public Date getExpires() {
		return mExpires;
	}
}
