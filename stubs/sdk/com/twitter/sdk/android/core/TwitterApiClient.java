// Stand-in for the Twitter kit's TwitterApiClient: hands out the account service.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

	public AccountService getAccountService() {
		return new AccountService();
	}
}
