/*
 * Taps each button of the contact screen, a ContactoActivity started fresh before every test, and
 * checks the intent it hands to the system as recorded by the shadow application. Contact lookups
 * are answered by a RoboCursor registered on the shadow content resolver under the PhoneLookup URI
 * of the station's number, and inserts are read back as ContentProviderOperations. The first test
 * leaves activity checking off, so every intent is recorded whether or not any app takes it. The
 * second turns checking on and installs fake apps to see which intent the screen falls back to.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;


/** The contact screen's buttons and the intents they send. */
@RunWith(RobolectricTestRunner.class)
public class ContactoTest {
	/**
	 * The screen's query must use exactly this URI for the shadow resolver to hand it the
	 * registered cursor; Uri.encode escapes the '+' of the number.
	 */
	private static final Uri LOOKUP = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
			Uri.encode("+15555550100"));

	private Activity mActivity;

	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	@Before
	public void setUp() throws Exception {
		mActivity = start(ContactoActivity.class, new Intent(app(), ContactoActivity.class));
	}

	@Test
	public void eachButtonSendsItsIntent() throws Exception {
		// With activity checking off, the app-specific scheme is recorded even though no installed
		// app handles it.
		assertEquals(Uri.parse("fb://page/100000000000000"), tap(R.id.contacto_bt_facebook).getData());
		assertEquals(Uri.parse("twitter://examplestation"), tap(R.id.contacto_bt_twitter).getData());
		assertEquals(Uri.parse("http://www.station.example/Tarifas/Calculadora"),
				tap(R.id.contacto_bt_publicidad).getData());

		// WhatsApp: the station is looked up among the contacts, added when missing, then the chat opens
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		// An empty cursor stands for a station that is not yet among the contacts.
		RoboCursor none = contacts();
		shadowOf(mActivity.getContentResolver()).setCursor(LOOKUP, none);
		Intent chooser = tap(R.id.contacto_bt_whatsapp);
		// RoboCursor records the URI it was queried with, which proves the lookup went through
		// LOOKUP.
		assertEquals(LOOKUP, none.uri);
		List<ContentProviderOperation> ops = shadowOf(mActivity.getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY);
		// One insert of the raw contact, then one data row each for the name and the phone.
		assertEquals(3, ops.size());
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
		// both data rows point at the raw contact the first insert makes
		ContentProviderResult[] raw = {new ContentProviderResult(Uri.parse(ContactsContract.RawContacts.CONTENT_URI + "/5"))};
		// The data rows refer back to result 0; resolving one back reference against a result
		// whose URI ends in /5 must give RAW_CONTACT_ID 5.
		ContentValues name = ops.get(1).resolveValueBackReferences(raw, 1);
		ContentValues phone = ops.get(2).resolveValueBackReferences(raw, 1);
		assertEquals("Example Station FM", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals("+15555550100", phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
		assertEquals(Long.valueOf(5), name.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
		assertEquals(Long.valueOf(5), phone.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
		// The recorded intent is a chooser, and the WhatsApp chat travels inside it as
		// EXTRA_INTENT.
		Intent chat = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SENDTO, chat.getAction());
		assertEquals("com.whatsapp", chat.getPackage());
		assertEquals(Uri.parse("smsto:+15555550100"), chat.getData());

		// a call asks for CALL_PHONE first (the system's permission dialog, no call), and dials once it is granted
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tap(R.id.contacto_bt_produccion).getAction());
		assertNull(shadowOf(app()).getNextStartedActivity());
		ShadowActivity.PermissionsRequest asked = shadowOf(mActivity).getLastRequestedPermission();
		assertEquals(Collections.singletonList(Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Grants in the shadow first, so a later permission check passes, then delivers the result
		// the dialog would give.
		mActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		Intent call = tap(R.id.contacto_bt_produccion);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+15555550101"), call.getData());
		// The permission is already granted, so the voice-message button dials straight away.
		assertEquals(Uri.parse("tel:+15555550102"), tap(R.id.contacto_bt_mensaje_voz).getData());
	}

	@Test
	public void webPageWithoutTheAppAndNoDuplicateContact() throws Exception {
		// as on a device: an intent that no activity takes throws
		shadowOf(app()).checkActivities(true);
		// Only a browser takes https, so the Facebook and Twitter buttons fall back to their web
		// pages.
		install("com.android.browser", Intent.ACTION_VIEW, "https");
		assertEquals(Uri.parse("https://www.facebook.com/example.station"), tap(R.id.contacto_bt_facebook).getData());
		assertEquals(Uri.parse("https://twitter.com/examplestation"), tap(R.id.contacto_bt_twitter).getData());
		// Once an app takes the twitter scheme, the app link is used again.
		install("com.twitter.android", Intent.ACTION_VIEW, "twitter");
		assertEquals(Uri.parse("twitter://examplestation"), tap(R.id.contacto_bt_twitter).getData());

		// no phone app: the call fails with a message
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The permission is granted but no app takes tel:, so nothing is recorded and the screen
		// shows its error toast instead.
		assertNull(tap(R.id.contacto_bt_produccion));
		assertEquals(mActivity.getString(R.string.contacto_error_llamada), ShadowToast.getTextOfLatestToast());

		// the station already among the contacts: nothing inserted
		shadowOf(app()).checkActivities(false);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		// One row with _ID 7, the station's number and name: the station is already a contact.
		RoboCursor one = contacts(new Object[] {7L, "+15555550100", "Example Station FM"});
		shadowOf(mActivity.getContentResolver()).setCursor(LOOKUP, one);
		assertNotNull(tap(R.id.contacto_bt_whatsapp));
		assertEquals(LOOKUP, one.uri);
		assertTrue(shadowOf(mActivity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
	}

	/** Taps the button; returns the intent it started, or null. */
	private Intent tap(int id) {
		mActivity.findViewById(id).performClick();
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Each array is one row, with its values in the column order set here; with no rows the cursor
	 * is empty.
	 */
	private static RoboCursor contacts(Object[]... rows) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME));
		cursor.setResults(rows);
		return cursor;
	}

	/** An installed app whose activity takes the action on the scheme. */
	private static void install(String pkg, String action, String scheme) throws Exception {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents resolve only to activities whose filter has the DEFAULT category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(component, filter);
	}
}
