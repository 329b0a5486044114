/*
 * Shows a settings screen whose entries come from the preferences XML resource, using the
 * deprecated PreferenceActivity API.
 */
package ar.com.tellevex.radiolibertad;

import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	public final static String VIEW_PRESENTATION_KEY = "pref_show_video_startup";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
	}
}
