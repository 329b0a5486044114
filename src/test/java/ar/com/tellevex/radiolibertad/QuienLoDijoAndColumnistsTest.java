/*
 * Tests the Quién lo dijo menu against the backend rule. It also covers the columnist and
 * featured-people lists, both built on the columnistas_lv_columnistas layout, with their search
 * filter, the columnist detail with its follow, share and notes actions, and the connection-error
 * toasts. list starts a screen and waits for rows. names reads each row's name through the
 * adapter, and typed sets the search text and reads the names back. pick clicks a row and starts
 * the detail, and dialogShown checks that the latest dialog is the sign-up one.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;

@RunWith(RobolectricTestRunner.class)
public class QuienLoDijoAndColumnistsTest {
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	/** Opens a list screen and waits for its rows. */
	private static Activity list(Class<? extends Activity> cls) {
		Activity activity = start(cls, new Intent(app(), cls));
		ListView list = activity.findViewById(R.id.columnistas_lv_columnistas);
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return activity;
	}

	/** The names the list shows. */
	private static List<String> names(Activity activity) {
		ListView list = activity.findViewById(R.id.columnistas_lv_columnistas);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Names come from the adapter's getView for every position up to getCount, not from
			// the child views, so rows off screen count too.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.columnista_row_tv_nombre)).getText().toString());
		}
		return out;
	}

	private static List<String> typed(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.columnistas_et_search)).setText(text);
		return names(activity);
	}

	/** Picks a row of the list and opens the detail it starts. */
	private static ColumnistaBaseDetalleActivity pick(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.columnistas_lv_columnistas);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return (ColumnistaBaseDetalleActivity) startNext(ColumnistaBaseDetalleActivity.class);
	}

	private static AlertDialog dialogShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest alert dialog is checked, so an earlier dialog left by another screen
		// would be read instead unless it is reset first.
		assertEquals(app().getString(R.string.como_hago_message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** The six buttons open their three screens; the follow panel, only without an account, leads to the login. */
	@Test
	public void quienLoDijoButtonsAndFollowPanel() throws Exception {
		Activity menu = start(QuienLoDijoActivity.class, new Intent(app(), QuienLoDijoActivity.class));
		int[] buttons = {R.id.quien_lo_dijo_bt_columnistas, R.id.quien_lo_dijo_bt_columnistas_sub, R.id.quien_lo_dijo_bt_personas_destacadas,
				R.id.quien_lo_dijo_bt_personas_destacadas_sub, R.id.quien_lo_dijo_bt_programas_especiales, R.id.quien_lo_dijo_bt_programas_especiales_sub};
		Class<?>[] screens = {ColumnistasActivity.class, PersonasDestacadasActivity.class, ProgramasEspecialesActivity.class};
		// Buttons come in pairs, a main one and a _sub one, that open the same screen: i / 2 maps
		// 0 and 1 to columnists, 2 and 3 to featured people, 4 and 5 to special programmes.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i / 2].getName(), next());
		}

		assertTrue(menu.findViewById(R.id.panel_seguir).isShown());
		menu.findViewById(R.id.panel_seguir_bt_como_hago).performClick();
		dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), next());

		login("oyente@example.com", "secreto123");
		// A new instance after login checks that the follow panel is gone for a logged-in user.
		menu = start(QuienLoDijoActivity.class, new Intent(app(), QuienLoDijoActivity.class));
		assertEquals(View.GONE, menu.findViewById(R.id.panel_seguir).getVisibility());
	}

	/** List, filter and clear, pick a columnist: name, biography, photo, sign-up dialog, share, his notes. */
	@Test
	public void columnistsListFilterAndDetail() throws Exception {
		Activity people = list(PersonasDestacadasActivity.class);
		assertEquals(Arrays.asList("Raúl Sánchez", "Inés Álvarez", "Tomás Ibáñez"), names(people));

		Activity columnists = list(ColumnistasActivity.class);
		List<String> all = Arrays.asList("José Pérez", "Ángela Núñez", "Martín Gómez", "Lucía Fernández");
		assertEquals(all, names(columnists));
		// "angela" matches only the accented name. A non-empty search shows the clear button, and
		// clearing brings back all four names and hides the button.
		assertEquals(Arrays.asList("Ángela Núñez"), typed(columnists, "angela"));
		View clear = columnists.findViewById(R.id.columnistas_bt_clear);
		assertTrue(clear.isShown());
		clear.performClick();
		assertEquals(all, names(columnists));
		assertFalse(clear.isShown());

		ColumnistaBaseDetalleActivity detail = pick(columnists, 0);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("José Pérez",
				"Cubre economía desde hace veinte años y escribe una columna semanal sobre el bolsillo.")));
		ImageView photo = detail.findViewById(R.id.columnista_detalle_iv_thumbnail);
		// the layout's logo is 96 px wide, the columnist's photo in stubs/media 64 px
		waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

		// Without an account, following only shows the sign-up dialog, and next() being null shows
		// that no screen was started.
		detail.findViewById(R.id.columnista_detalle_bt_follow_other).performClick();
		dialogShown();
		assertNull(next());
		detail.findViewById(R.id.columnista_detalle_bt_share).performClick();
		// The share intent is only read from the started-activity records, to check its target and
		// the COMPARTIBLE extra.
		Intent share = shadowOf(app()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertNotNull(share.getParcelableExtra(ShareActivity.COMPARTIBLE));

		detail.findViewById(R.id.columnista_detalle_bt_audios).performClick();
		Activity notes = startNext(NotasColumnistaActivity.class);
		ListView list = notes.findViewById(R.id.notas_audio_lv_notas);
		// Waits until all three notes are loaded. The items are Nota objects, read in list order.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 3);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			titles.add(((Nota) list.getItemAtPosition(i)).getTitulo());
		}
		assertEquals(Arrays.asList("Suben los precios de los alimentos en el último mes", "Cómo cuidar el bolsillo a fin de mes",
				"Paritarias: qué se negocia este año"), titles);
		assertEquals("Notas de José Pérez", ((TextView) notes.findViewById(R.id.toolbar_tv_title)).getText().toString());
	}

	/** The filter ignores case and accents on both sides, and looks at the name and the surname. */
	@Test
	public void filterIgnoresCaseAndAccents() throws Exception {
		Activity columnists = list(ColumnistasActivity.class);
		assertEquals(Arrays.asList("Ángela Núñez"), typed(columnists, "ANGELA"));
		assertEquals(Arrays.asList("José Pérez"), typed(columnists, "pérez"));
		assertEquals(Arrays.asList("Lucía Fernández"), typed(columnists, "Fernandez"));
		assertEquals(Arrays.asList("Tomás Ibáñez"), typed(list(PersonasDestacadasActivity.class), "IBAÑEZ"));
	}

	/** With an account the detail follows and unfollows through the backend. */
	@Test
	public void followAndUnfollowWithAnAccount() throws Exception {
		login("oyente@example.com", "secreto123");
		// the login screen's progress dialog is not the sign-up dialog looked for below
		ShadowAlertDialog.reset();
		Activity columnists = list(ColumnistasActivity.class);
		// Row 1 starts unfollowed. Each pass opens a new detail, so the second pass sees the label
		// left by the first pass's follow and then unfollows.
		for (String label : new String[] {"Seguir", "Dejar de seguir"}) {
			ColumnistaBaseDetalleActivity detail = pick(columnists, 1);
			Button follow = detail.findViewById(R.id.columnista_detalle_bt_follow_other);
			waitUntil(() -> follow.getText().length() > 0);
			assertEquals(label, follow.getText().toString());
			follow.performClick();
			// The label changing is the sign that the backend answered the follow or unfollow.
			waitUntil(() -> !follow.getText().toString().equals(label));
		}
		// Being logged in, the test never saw the sign-up dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A failing backend: the list and, with an account, the detail's follow lookup show error_conexion_general. */
	@Test
	public void failuresShowTheConnectionError() throws Exception {
		login("oyente@example.com", "secreto123");
		Activity columnists = list(ColumnistasActivity.class);
		try (ServerSocket closed = new ServerSocket(0)) {
			// The list loaded before the switch, so only later requests, the detail's follow
			// lookup and the next list load, hit the closed port.
			ProxyHelper.Url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		String error = app().getString(R.string.error_conexion_general);
		pick(columnists, 0);
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toasts makes the next wait see the new list's own error rather than the
		// detail's.
		ShadowToast.reset();
		Activity failed = start(PersonasDestacadasActivity.class, new Intent(app(), PersonasDestacadasActivity.class));
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) failed.findViewById(R.id.columnistas_lv_columnistas)).getAdapter());
	}
}
