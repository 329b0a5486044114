// Stand-in for Google Play services' Plus Person: id, given and family name, and profile image.
package com.google.android.gms.plus.model.people;

/**
 * Here a concrete class built from four values, whereas Play services' Person is an interface with
 * many more fields.
 */
public class Person {

	private final String mId;
	private final Name mName;
	private final Image mImage;

	public Person(String id, String givenName, String familyName, String imageUrl) {
		mId = id;
		mName = new Name(givenName, familyName);
		mImage = imageUrl != null ? new Image(imageUrl) : null;
	}

	public String getId() {
		return mId;
	}

	public Name getName() {
		return mName;
	}

	public boolean hasImage() {
		return mImage != null;
	}

	public Image getImage() {
		return mImage;
	}

	public static class Name {

		private final String mGivenName;
		private final String mFamilyName;

		Name(String givenName, String familyName) {
			mGivenName = givenName;
			mFamilyName = familyName;
		}

		public String getGivenName() {
			return mGivenName;
		}

		public String getFamilyName() {
			return mFamilyName;
		}
	}

	public static class Image {

		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
