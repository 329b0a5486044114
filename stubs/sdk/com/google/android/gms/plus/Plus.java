// Stand-in for Google Play services' Plus API: the current person and account name come from the account the
// connected GoogleApiClient signed in with ("id|givenName|familyName|email|imageUrl", see ConnectionResult).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {

	public static final Object API = new Object();
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static class People {

		public Person getCurrentPerson(GoogleApiClient googleApiClient) {
			String account = googleApiClient.getAccount();
			if (account == null) {
				return null;
			}
			String[] fields = account.split("\\|", -1);
			return new Person(fields[0], fields[1], fields[2], fields[4].isEmpty() ? null : fields[4]);
		}
	}

	public static class Account {

		public String getAccountName(GoogleApiClient googleApiClient) {
			return googleApiClient.getAccount().split("\\|", -1)[3];
		}
	}
}
