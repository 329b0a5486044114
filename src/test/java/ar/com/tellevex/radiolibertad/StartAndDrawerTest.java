/*
 * Covers the launcher activity: its buttons, the menu key, two-step back with the drawer, the
 * intro video setting, the programme title's empty and failed answers, and the drawer. Tests start
 * MainActivity through main() or answered() and read the activities it launches with next() or
 * startNext. The drawer is opened as a user opens it, through the toolbar's navigation button, and
 * its slide is driven by drawing frames in drawUntil. Several tests change shared state, either
 * the backend or the ProxyHelper.Url, or the account through login().
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;
import ar.com.tellevex.radiolibertad.proxy.UsuariosProxy;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	private static MainActivity main() throws Exception {
		// Starting the launcher also starts another activity (StartTest sees
		// PresentationActivity), so the queue is cleared before next() is read.
		MainActivity main = (MainActivity) start(launcherClass(), new Intent(Intent.ACTION_MAIN));
		shadowOf(app()).clearNextStartedActivities();
		return main;
	}

	private static boolean showVideo() {
		// Defaults to true, as on a first run, when the preference was never written.
		return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_show_video_startup", true);
	}

	/** Waits while the window draws frames, as the drawer's slide needs. */
	private static void drawUntil(Activity activity, BooleanSupplier condition) {
		// A 1x1 bitmap suffices: drawing is only there so the drawer's animation advances, not for
		// the pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		waitUntil(() -> {
			activity.getWindow().getDecorView().draw(canvas);
			return condition.getAsBoolean();
		});
	}

	/** Opens the drawer as a user does, with the toolbar's navigation button. */
	private static DrawerLayout openDrawer(Activity activity, int drawerId) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			// The navigation button has no id, so it is found as the ImageButton holding the
			// toolbar's navigation icon.
			if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
				child.performClick();
			}
		}
		DrawerLayout drawer = activity.findViewById(drawerId);
		drawUntil(activity, () -> drawer.isDrawerOpen(Gravity.LEFT));
		return drawer;
	}

	private static void clickItem(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// performItemClick needs the row view, its position and its id, all taken from the list.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** The buttons open the radio and the tutorial, the menu key the settings; back warns once, then exits. */
	@Test
	public void startScreenButtonsMenuKeyAndBack() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_bt_listen_now).performClick();
		assertEquals(RadioActivity.class.getName(), next());
		main.findViewById(R.id.main_bt_play).performClick();
		assertEquals(RadioActivity.class.getName(), next());
		main.findViewById(R.id.main_bt_tutorial).performClick();
		assertEquals(TutorialActivity.class.getName(), next());
		// The menu key goes through the decor view, the way a hardware key reaches the window.
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(SettingsActivity.class.getName(), next());

		// with the drawer open, back only closes it
		DrawerLayout drawer = openDrawer(main, R.id.main_drawer_layout);
		main.onBackPressed();
		drawUntil(main, () -> !drawer.isDrawerOpen(Gravity.LEFT));
		// Closing the drawer must not count as the first back press, so no toast is shown yet.
		assertNull(ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		// The first back with the drawer closed only warns and leaves the activity running; the
		// second finishes it.
		assertEquals(main.getString(R.string.main_close_application), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** The intro's button turns the setting off and closes it; the settings screen turns it back on. */
	@Test
	public void introButtonTurnsTheVideoOffAndSettingsTurnItOn() throws Exception {
		start(launcherClass(), new Intent(Intent.ACTION_MAIN));
		// The launcher starts the presentation activity, since the setting is still at its default
		// of true.
		Activity intro = startNext(PresentationActivity.class);
		intro.findViewById(R.id.presentation_bt_ententido).performClick();
		assertTrue(intro.isFinishing());
		assertFalse(showVideo());

		MainActivity main = (MainActivity) start(launcherClass(), new Intent(Intent.ACTION_MAIN));
		// With the setting off, the launcher starts nothing else.
		assertNull(next());
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		SettingsActivity settings = (SettingsActivity) startNext(SettingsActivity.class);
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("pref_show_video_startup");
		assertFalse(box.isChecked());
		ListView list = settings.getListView();
		// The checkbox is the first row of the settings list; clicking it checks it and writes the
		// preference.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertTrue(box.isChecked());
		assertTrue(showVideo());

		start(launcherClass(), new Intent(Intent.ACTION_MAIN));
		// Once the setting is back on, a new launch opens the intro again.
		assertEquals(PresentationActivity.class.getName(), next());
	}

	/** Starts the launcher and waits for the programme's answer: the loading view is hidden after its 1 s delay. */
	private static MainActivity answered() throws Exception {
		MainActivity main = main();
		View loading = main.findViewById(R.id.loading);
		long from = SystemClock.uptimeMillis();
		// The first condition alone keeps the wait going past the 1 s delay, so GONE means the
		// answer arrived and not that the loading view has yet to show.
		waitUntil(() -> SystemClock.uptimeMillis() > from + 1100 && loading.getVisibility() == View.GONE);
		return main;
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.main_tv_title)).getText().toString();
	}

	/** The start screen's answers: no programme on air leaves the title empty; a failing backend shows error_datos_programa. */
	@Test
	public void noProgrammeOnAirShowsNothingAndAFailureShowsTheError() throws Exception {
		BackendServer.stop();
		// The backend is restarted with a data file that has no programme on air.
		startBackend("src/test/resources/backend-sin-programa.json");
		MainActivity main = answered();
		assertEquals("", title(main));
		assertNull(ShadowToast.getTextOfLatestToast());

		// A port that is bound and then closed again is free, so requests to it are refused and
		// the proxy's failure path runs.
		try (ServerSocket closed = new ServerSocket(0)) {
			ProxyHelper.Url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		main = answered();
		assertEquals("", title(main));
		assertEquals(main.getString(R.string.error_datos_programa), ShadowToast.getTextOfLatestToast());
	}

	/** Each drawer item opens its screen; without an account Preferencias and Mis audios open the login. */
	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		MainActivity main = main();
		openDrawer(main, R.id.main_drawer_layout);
		Class<?>[] top = {RadioActivity.class, UltimoMomentoActivity.class, QuienLoDijoActivity.class, ContactoActivity.class};
		// Index i pairs a top item with a bottom one; the first bottom item also opens
		// LoginActivity without an account.
		Class<?>[] bottom = {LoginActivity.class, LoginActivity.class, LoginActivity.class, NotificacionesActivity.class};
		for (int i = 0; i < 4; i++) {
			clickItem(main, R.id.drawer_lv_top, i);
			startNext(top[i].asSubclass(Activity.class));
			clickItem(main, R.id.drawer_lv_bottom, i);
			startNext(bottom[i].asSubclass(Activity.class));
		}
	}

	/** The drawer with an account: the thumbnail opens the profile only once the user has an image. */
	@Test
	public void drawerThumbnailOpensTheProfileWhenTheUserHasAnImage() throws Exception {
		login("oyente@example.com", "secreto123");
		UsuariosProxy proxy = new UsuariosProxy(app());
		// The account starts without an image, so the thumbnail opens nothing while the bottom
		// item now opens the preferences screen.
		assertFalse(AuthManager.retrieveUsuario(app()).hasImagen());

		MainActivity main = main();
		openDrawer(main, R.id.main_drawer_layout);
		ImageView thumbnail = main.findViewById(R.id.drawer_iv_thumbnail);
		thumbnail.performClick();
		assertNull(next());
		clickItem(main, R.id.drawer_lv_bottom, 1);
		assertEquals(MainPreferenciasActivity.class.getName(), next());

		proxy.saveImagen(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
				user -> AuthManager.persistUsuario(user, AuthManager.getAuthenticationCookieMap(app()), app()), null);
		waitUntil(() -> AuthManager.retrieveUsuario(app()).hasImagen());
		// A new launcher picks up the stored user and loads the uploaded image into the thumbnail.
		main = main();
		ImageView shown = main.findViewById(R.id.drawer_iv_thumbnail);
		openDrawer(main, R.id.main_drawer_layout);
		// the layout's logo is 96 px wide, the uploaded image 40 px
		waitUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
		shown.performClick();
		assertNotNull(startNext(EditarPerfilActivity.class));
	}
}
