/*
 * Feeds push messages to the app as broadcasts and checks three things: what NotificacionManager
 * stores, which system notification is posted, and which screen tapping it opens. Each test starts
 * from the launcher activity, kept in mMain, with its started-activity records cleared. push sends
 * a body built by json and idles the main looper before returning. The tests cover the hub
 * registration, the targets chosen by NotificationType, the filtering of note and columnist pushes
 * by login and follows, the twenty-entry file, and the drawer badge together with the today and
 * past-days lists.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.model.Notificacion;
import ar.com.tellevex.radiolibertad.model.NotificacionManager;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeAudio.Track.class)
public class PushTest {
	private static final String JOSE_PEREZ = "12064589-5b19-4836-b892-f48c37aefce6";
	private static final String INES_ALVAREZ = "cc11edfd-722d-49ca-83cb-72ab35da409d";
	private static final String NOTA_DE_JOSE = "141c3eba-36f2-4391-b683-0ee10fdc2a19";
	private static final String NOTA_AJENA = "d5bfeeb5-aa0a-4b35-bc52-70ac79bb7a83";
	/**
	 * Midnight today. Pushes are dated a few seconds past it so that their order is fixed, and day
	 * offsets place some of them in the past-days list.
	 */
	private static final LocalDateTime HOY = LocalDate.now().atStartOfDay();

	/** The screens the taps open play in the service. */
	@Rule
	public final AppHost.AudioBackend backend = new AppHost.AudioBackend();

	private Activity mMain;

	@Before
	public void setUp() throws Exception {
		// Clearing the started activities afterwards keeps the launcher's own starts from being
		// mistaken for those caused by the taps.
		mMain = start(launcherClass(), new Intent(Intent.ACTION_MAIN));
		shadowOf(app()).clearNextStartedActivities();
	}


	@Test
	public void aPushIsStoredShownAndOpensItsTarget() throws Exception {
		SharedPreferences hub = app().getSharedPreferences("stub.notificationhub", Context.MODE_PRIVATE);
		// Registration runs asynchronously. The stored handle prefix and the RELEASE tag show what
		// the app registered with.
		waitUntil(() -> hub.contains("registrationId"));
		assertTrue(hub.getString("pnsHandle", "").startsWith("gcm-"));
		assertEquals("RELEASE", hub.getString("tags", ""));

		push(json(5, JOSE_PEREZ, "Mañana transmitimos desde la plaza", HOY.plusSeconds(1), ""));
		assertEquals("[Mañana transmitimos desde la plaza]", contents(new NotificacionManager(app()).getNotificaciones()));
		assertEquals("Mañana transmitimos desde la plaza", shown());
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel named by the posted notification must exist in the manager, since Android 8
		// and later drop notifications on unknown channels.
		assertNotNull(manager.getNotificationChannel(notification().getChannelId()));
		Activity screen = tap(NotificacionesActivity.class);
		ListView list = screen.findViewById(R.id.notificaciones_lv_notificaciones);
		waitUntil(() -> texts(list).contains("Mañana transmitimos desde la plaza"));

		// the cross on the only one left removes it from the list and the file
		list.getChildAt(0).findViewById(R.id.notificacion_row_bt_remove).performClick();
		// Removal updates the list asynchronously. The next line reads the file again through a
		// new manager, so the entry must be gone from storage too.
		waitUntil(() -> list.getChildCount() == 0);
		assertEquals("[]", contents(new NotificacionManager(app()).getNotificaciones()));
	}

	@Test
	public void radioLinkAndBodiesWithoutATypeOrNotJson() throws Exception {
		push(json(4, JOSE_PEREZ, "Escuchá el especial", HOY.plusSeconds(1), ""));
		tap(RadioActivity.class);
		push(json(3, JOSE_PEREZ, "Mirá la galería", HOY.plusSeconds(2), "www.example.com/galeria"));
		assertEquals("Mirá la galería", shown());
		notification().contentIntent.send();
		Intent link = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/galeria", link.getDataString());

		// no NotificationType: a General one; not JSON: nothing is kept nor shown, and nothing breaks
		push(json(5, JOSE_PEREZ, "Sin tipo", HOY.plusSeconds(3), "").replace("\"NotificationType\":5,", ""));
		tap(NotificacionesActivity.class);
		push("Hola, esto no es JSON");
		// The list is stored newest first, and the non-JSON body changed neither it nor the shown
		// text.
		assertEquals("[Sin tipo, Mirá la galería, Escuchá el especial]", contents(new NotificacionManager(app()).getNotificaciones()));
		assertEquals("Sin tipo", shown());
	}

	@Test
	public void notesAndColumnistsOnlyForTheLoggedUserWhoFollowsThem() throws Exception {
		push(json(2, NOTA_DE_JOSE, "Nota sin cuenta", HOY.plusSeconds(1), ""));
		push(json(0, JOSE_PEREZ, "Columnista sin cuenta", HOY.plusSeconds(2), ""));
		login("oyente@example.com", "secreto123");
		push(json(0, JOSE_PEREZ, "Columnista no seguido", HOY.plusSeconds(3), ""));
		// runFor gives any asynchronous lookup time to finish before the test asserts that none of
		// the three pushes was kept or shown.
		runFor(1000);
		assertEquals("[]", contents(new NotificacionManager(app()).getNotificaciones()));
		assertNull(notification());

		boolean[] followed = {false};
		// Follows the columnist through the backend directly. The one-element array lets the
		// callback set a flag that the wait can read.
		new PreferenciasProxy(app()).agregarColumnistaBase(UUID.fromString(JOSE_PEREZ), response -> followed[0] = true, null);
		waitUntil(() -> followed[0]);
		// Of these three, only the last concerns a followed columnist. The wait is needed because
		// the decision involves an asynchronous lookup.
		push(json(2, NOTA_AJENA, "Nota ajena", HOY.plusSeconds(4), ""));
		push(json(1, INES_ALVAREZ, "Persona no seguida", HOY.plusSeconds(5), ""));
		push(json(0, JOSE_PEREZ, "José Pérez opina", HOY.plusSeconds(6), ""));
		waitUntil(() -> notification() != null);
		// The notification's intent carries the columnist as the parcelable extra "Columnista".
		Intent columnista = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("José", ((ColumnistaBase) columnista.getParcelableExtra("Columnista")).getNombre());
		push(json(2, NOTA_DE_JOSE, "Nueva nota de José Pérez", HOY.plusSeconds(7), ""));
		waitUntil(() -> "Nueva nota de José Pérez".equals(shown()));
		assertEquals("[Nueva nota de José Pérez, José Pérez opina]", contents(new NotificacionManager(app()).getNotificaciones()));

		Activity notas = tap(UltimoMomentoActivity.class);
		TextView titulo = notas.findViewById(R.id.player_tv_titulo_principal);
		waitUntil(() -> titulo.getText().toString().startsWith("Suben los precios de los alimentos"));
		View button = notas.findViewById(R.id.player_bt_play_pause);
		// Tapping opens the note in UltimoMomentoActivity. The play button turns to the pause
		// drawable once playback starts in the service, which this test allows up to 20 seconds to
		// do.
		waitUntil(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.ic_pause, 20000);
	}

	@Test
	public void theManagerKeepsTheLatestTwentyInItsFile() throws Exception {
		// Twenty-one pushes plus one with the same date as the twenty-first, 22 in all. Only 20
		// are kept, newest first: "Aviso 21" through "Aviso 2". Neither "Aviso 1" nor the
		// same-date push is among them.
		for (int i = 1; i <= 21; i++) {
			push(json(5, JOSE_PEREZ, "Aviso " + i, HOY.plusSeconds(i), ""));
		}
		push(json(5, JOSE_PEREZ, "Misma fecha que el aviso 21", HOY.plusSeconds(21), ""));
		assertTrue(app().getFileStreamPath("notifications.dat").exists());
		List<Notificacion> kept = new NotificacionManager(app()).getNotificaciones();
		assertEquals(20, kept.size());
		assertEquals("Aviso 21", kept.get(0).getContenido());
		assertEquals("Aviso 2", kept.get(19).getContenido());

		// accented text comes back whole wherever the file's 1024-byte reads cut it: one of these runs of two-byte
		// letters, an odd byte apart, has a cut inside a letter
		String acentos = "á".repeat(700) + "a" + "á".repeat(700);
		push(json(5, JOSE_PEREZ, acentos, HOY.plusSeconds(30), ""));
		assertEquals(acentos, new NotificacionManager(app()).getNotificaciones().get(0).getContenido());
	}

	/** At a phone's size, where the drawer shows the Notificaciones row without scrolling. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theNotificationScreensAndTheDrawerBadge() throws Exception {
		// a screen opened from the drawer before the pushes come
		((ListView) mMain.findViewById(R.id.drawer_lv_top)).performItemClick(null, 3, 3);
		Activity contacto = startNext(ContactoActivity.class);
		push(json(5, JOSE_PEREZ, "General de hoy", HOY.plusSeconds(1), ""));
		push(json(4, JOSE_PEREZ, "Radio de hoy", HOY.plusSeconds(2), ""));
		push(json(5, JOSE_PEREZ, "De ayer", HOY.minusDays(1).plusHours(12), ""));
		push(json(5, JOSE_PEREZ, "De hace cuatro días", HOY.minusDays(4).plusHours(12), ""));
		push(json(5, JOSE_PEREZ, "De hace seis días", HOY.minusDays(6).plusHours(12), ""));
		// All five pushes are unread, so both screens show 5.
		assertEquals("5", openDrawerBadge(contacto));
		assertEquals("5", openDrawerBadge(mMain));

		ListView menu = mMain.findViewById(R.id.drawer_lv_bottom);
		menu.performItemClick(null, 3, 3);
		Activity screen = startNext(NotificacionesActivity.class);
		ListView list = screen.findViewById(R.id.notificaciones_lv_notificaciones);
		// Only today's two pushes are on this list, newest first. Tapping the general one starts
		// nothing, and tapping the radio one starts RadioActivity.
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("[Radio de hoy, General de hoy]", texts(list).toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertNull(shadowOf(app()).getNextStartedActivity());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(RadioActivity.class.getName(), next());
		list.getChildAt(1).findViewById(R.id.notificacion_row_bt_remove).performClick();
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("[Radio de hoy]", texts(list).toString());

		screen.findViewById(R.id.notificaciones_bt_ultimos_dias).performClick();
		Activity past = startNext(NotificacionesUltimosDiasActivity.class);
		ListView pastList = past.findViewById(R.id.notificaciones_ultimos_dias_lv_notificaciones);
		// The past-days list shows yesterday's push and the one from four days ago, but not the
		// one from six days ago.
		waitUntil(() -> pastList.getChildCount() == 2);
		assertEquals("[De ayer, De hace cuatro días]", texts(pastList).toString());
		// the shown ones are read now: only the one of six days ago is left unread
		assertEquals("1", openDrawerBadge(mMain));
		assertEquals("1", openDrawerBadge(contacto));
	}

	private static String json(int type, String id, String contenido, LocalDateTime fecha, String link) {
		// Values are inserted unescaped, so test texts must not contain quotes or backslashes. The
		// date has no zone or fraction.
		return String.format("{\"NotificationType\":%d,\"IdNotificable\":\"%s\",\"Contenido\":\"%s\",\"Link\":\"%s\",\"Fecha\":\"%s\"}",
				type, id, contenido, link, fecha.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
	}

	/** What the push service does: the broadcast that the stand-in hands to the registered handler. */
	private static void push(String body) {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.body", body));
		// Idling the main looper delivers the broadcast, so its handling has finished when push
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system notification a push posts (under id 1). */
	private static Notification notification() {
		// Returns null when nothing was posted under id 1. shown() and the waits in the tests rely
		// on that.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static String shown() {
		Notification notification = notification();
		return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Taps the system notification and starts the screen it opens. */
	private static Activity tap(Class<? extends Activity> expected) throws Exception {
		notification().contentIntent.send();
		return startNext(expected);
	}

	private static String contents(List<Notificacion> notificaciones) {
		List<String> out = new ArrayList<>();
		for (Notificacion notificacion : notificaciones) {
			out.add(notificacion.getContenido());
		}
		// List.toString gives for example "[a, b]", or "[]" when nothing is stored.
		return out.toString();
	}

	/** Opens the drawer with the toolbar's navigation button and reads the Notificaciones badge as its row shows it. */
	private static String openDrawerBadge(Activity activity) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// The navigation button has no id, so it is found as the ImageButton whose drawable is the
		// toolbar's navigation icon.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
				child.performClick();
			}
		}
		ListView menu = activity.findViewById(R.id.drawer_lv_bottom);
		// Gives the drawer time to open and the badge time to update before the row is read.
		runFor(100);
		// Row 3 of the bottom list is Notificaciones. A hidden badge reads as an empty string.
		TextView badge = menu.getChildAt(3).findViewById(R.id.drawer_menu_item_tv_badge);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}
}
