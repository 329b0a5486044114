/*
 * Exercises the radio screen and its media service under Robolectric, with FakeAudio.Track
 * shadowing audio output and the AudioBackend rule serving programmes and the stream. Each test
 * moves BackendServer's fixed clock with onAir to choose the programme on air, starts
 * RadioActivity and polls its views with waitUntil. It then checks the StreamUrl cached in the
 * "RadioPreferences" preferences, the ongoing notification, pausing for phone calls and the
 * service's teardown. The private helpers read results from view text, the resource a drawable
 * came from and the shadow NotificationManager, so the assertions depend on no internal field of
 * the activity or the service.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import ar.com.tellevex.radiolibertad.media.MediaService;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeAudio.Track.class)
public class RadioTest {
	@Rule
	public final AppHost.AudioBackend backend = new AppHost.AudioBackend();

	/**
	 * Fetched in setUp; the tests read its playing state and position and call its lifecycle
	 * methods directly.
	 */
	private MediaService mService;

	@Before
	public void setUp() throws Exception {
		mService = mediaService();
	}


	@Test
	public void playsTheProgrammeOnAirWithItsNotification() {
		// At 10:00 the backend answers with a one-host programme, so the single-host layout is the
		// visible one.
		onAir("2024-01-01T10:00");
		RadioActivity radio = start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		waitUntil(() -> text(radio, R.id.radio_tv_programa).equals("La Mañana Libre"));
		assertEquals("Carlos Benítez", text(radio, R.id.radio_tv_conductores));
		assertEquals(View.VISIBLE, radio.findViewById(R.id.radio_ly_single).getVisibility());
		waitUntil(() -> photo(radio, R.id.radio_iv_single_conductor));

		// bound, the screen plays: the stream URL is fetched, cached and played
		View button = radio.findViewById(R.id.radio_bt_play_pause);
		// The icon becomes the pause drawable only once playback has started, so this wait covers
		// fetching the URL and buffering; like every wait on the stream it passes 20000.
		waitUntil(() -> icon(button) == R.drawable.ic_pause, 20000);
		assertEquals(ProxyHelper.Url + "stream/live.mp3", streamUrls().getString("StreamUrl", null));
		// Playback is proved by the position moving more than 500 past this reading, not by the
		// icon alone.
		long position = mService.getCurrentPosition();
		waitUntil(() -> mService.getCurrentPosition() > position + 500);
		waitUntil(() -> "La Mañana Libre".equals(notificationText()));
		// Masking with the flag compares only the ongoing bit and ignores any other flags set.
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification().flags & Notification.FLAG_ONGOING_EVENT);
		// The channel named by the notification must also be registered with the manager.
		assertNotNull(manager().getNotificationChannel(notification().getChannelId()));

		// Pausing takes effect at once: the icon, the removed notification and the stopped service
		// are all asserted without waiting.
		button.performClick();
		assertEquals(R.drawable.ic_play_triangle, icon(button));
		assertNull(notification());
		assertFalse(mService.isPlaying());

		// Resuming has to reach the stream again, so it is polled like the first start.
		button.performClick();
		waitUntil(() -> icon(button) == R.drawable.ic_pause, 20000);
		assertNotNull(notification());
	}

	@Test
	public void hostsPhotosByTheirNumberWithTheLogoForAHostWithoutOne() {
		// At 15:00 on a weekday the programme has two hosts, and only the left one has a photo.
		onAir("2024-01-01T15:00");
		RadioActivity tarde = start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		waitUntil(() -> text(tarde, R.id.radio_tv_conductores).equals("Mónica Ríos y Diego Acuña"));
		assertEquals(View.GONE, tarde.findViewById(R.id.radio_ly_single).getVisibility());
		assertEquals(View.VISIBLE, tarde.findViewById(R.id.radio_ly_pair).getVisibility());
		// The logo is asserted at once while the photos are polled, because a photo shows up only
		// once its bitmap has been set later.
		assertTrue(logo(tarde, R.id.radio_iv_pair_right_conductor));
		waitUntil(() -> photo(tarde, R.id.radio_iv_pair_left_conductor));

		// A Saturday at the same hour selects a three-host programme whose middle host has no
		// photo.
		onAir("2024-01-06T15:00");
		RadioActivity sabado = start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		waitUntil(() -> text(sabado, R.id.radio_tv_conductores).equals("Sofía Quiroga, Julián Peña y Paula Ortiz"));
		assertEquals("Noches y Fines de Semana", text(sabado, R.id.radio_tv_programa));
		assertEquals(View.VISIBLE, sabado.findViewById(R.id.radio_ly_three_of_a_kind).getVisibility());
		assertEquals(View.GONE, sabado.findViewById(R.id.radio_ly_pair).getVisibility());
		assertTrue(logo(sabado, R.id.radio_iv_three_middle_conductor));
		waitUntil(() -> photo(sabado, R.id.radio_iv_three_left_conductor) && photo(sabado, R.id.radio_iv_three_right_conductor));
	}

	@Test
	public void aFailingStreamIsReportedAndItsCachedUrlFetchedAgain() {
		// commit() writes synchronously, so the activity already finds the broken URL in the cache
		// when it starts.
		streamUrls().edit().putString("StreamUrl", ProxyHelper.Url + "stream/gone.mp3").commit();
		RadioActivity radio = start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		View button = radio.findViewById(R.id.radio_bt_play_pause);
		// The failure surfaces only as a toast with error_connect_stream.
		waitUntil(() -> app().getString(R.string.error_connect_stream).equals(ShadowToast.getTextOfLatestToast()), 20000);
		// The cached entry is overwritten with an empty string rather than removed.
		assertEquals("", streamUrls().getString("StreamUrl", null));
		assertEquals(R.drawable.ic_play_triangle, icon(button));
		assertEquals(View.VISIBLE, button.getVisibility());
		// A failed start leaves the play icon showing, the button visible and no notification
		// posted.
		assertNull(notification());

		// With the cache emptied, pressing play fetches the URL again and gets the live stream.
		button.performClick();
		waitUntil(() -> icon(button) == R.drawable.ic_pause, 20000);
		assertEquals(ProxyHelper.Url + "stream/live.mp3", streamUrls().getString("StreamUrl", null));
	}

	@Test
	public void theRefreshWhilePlayingShowsTheNewProgramme() {
		// 12:59 is still inside the morning slot; the clock is moved to 13:04 below, while the
		// radio keeps playing.
		onAir("2024-01-01T12:59");
		RadioActivity radio = start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		waitUntil(() -> icon(radio.findViewById(R.id.radio_bt_play_pause)) == R.drawable.ic_pause, 20000);
		waitUntil(() -> text(radio, R.id.radio_tv_programa).equals("La Mañana Libre"));
		// the clock moves on to the afternoon slot before ProgramaPlayable's timer asks again
		onAir("2024-01-01T13:04");
		// The notification text is awaited before the screen's text, and both must change without
		// any user action.
		waitUntil(() -> "Tarde de Noticias".equals(notificationText()));
		waitUntil(() -> text(radio, R.id.radio_tv_programa).equals("Tarde de Noticias"));
		assertEquals("Mónica Ríos y Diego Acuña", text(radio, R.id.radio_tv_conductores));
		assertEquals(View.VISIBLE, radio.findViewById(R.id.radio_ly_pair).getVisibility());
	}

	@Test
	public void aCallStopsTheRadioUntilItEndsAndTheNotificationStopButtonStopsIt() throws Exception {
		onAir("2024-01-01T12:59");
		RadioActivity radio = start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		View button = radio.findViewById(R.id.radio_bt_play_pause);
		waitUntil(() -> icon(button) == R.drawable.ic_pause, 20000);

		TelephonyManager phone = (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
		// Robolectric passes the call state to registered listeners during this call, so the pause
		// is asserted without waiting.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1155550000");
		assertEquals(R.drawable.ic_play_triangle, icon(button));
		assertFalse(mService.isPlaying());
		assertNull(notification());
		// Back to idle, playback resumes by itself and the notification returns.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitUntil(() -> icon(button) == R.drawable.ic_pause, 20000);
		assertNotNull(notification());
		// after the call the programme is refreshed again
		onAir("2024-01-01T13:04");
		waitUntil(() -> "Tarde de Noticias".equals(notificationText()));
		waitUntil(() -> text(radio, R.id.radio_tv_programa).equals("Tarde de Noticias"));

		// the stop button of the notification sends its intent to the service, as the system would
		shadowOf(app()).clearStartedServices();
		// Applying the RemoteViews into a throwaway FrameLayout gives real views whose clicks fire
		// their pending intents.
		View views = notification().contentView.apply(app(), new FrameLayout(app()));
		views.findViewById(R.id.media_player_bt_stop).performClick();
		// Robolectric only records the started intent, so the test hands it to the service itself.
		mService.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
		// Stop is asserted through stopSelf, not through onDestroy.
		assertTrue(shadowOf(mService).isStoppedBySelf());
		assertEquals(R.drawable.ic_play_triangle, icon(button));
		assertNull(notification());
	}

	@Test
	public void aCallWhileTheStreamStillLoadsStopsItToo() {
		RadioActivity radio = start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		// A non-null playable while isPlaying is still false marks the window in which the stream
		// is loading.
		waitUntil(() -> mService.getPlayable() != null, 20000);
		assertFalse(mService.isPlaying());
		TelephonyManager phone = (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1155550000");
		// The 4000 passed to runFor lets the load go on; once it has, playback must not start
		// despite the call.
		runFor(4000);
		assertFalse(mService.isPlaying());
		assertEquals(R.drawable.ic_play_triangle, icon(radio.findViewById(R.id.radio_bt_play_pause)));
		assertNull(notification());
	}

	/** The system destroys the service: its player's thread ends and calls no longer reach it. */
	@Test
	public void aDestroyedServiceLetsGoOfItsPlayerAndOfCalls() throws Exception {
		start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		waitUntil(mService::isPlaying, 20000);
		// Other tests' players may still be alive, so the count is compared with itself before and
		// after destroy.
		long players = playerThreads();
		mService.onDestroy();
		waitUntil(() -> playerThreads() == players - 1);
		TelephonyManager phone = (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
		// getListenersForFlags is not public on ShadowTelephonyManager, so it is reached by
		// reflection to show that no call-state listener is left.
		Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		assertFalse(((Iterable<?>) listeners.invoke(shadowOf(phone), PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());
	}

	private static long playerThreads() {
		// Counts live threads by the name ExoPlayer gives its playback thread.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
	}

	/**
	 * Parses a local date-time in the JVM's default zone and fixes BackendServer's clock at that
	 * instant, so every later programme lookup sees that moment until the next call.
	 */
	private static void onAir(String localDateTime) {
		ZoneId zone = ZoneId.systemDefault();
		BackendServer.setClock(Clock.fixed(LocalDateTime.parse(localDateTime).atZone(zone).toInstant(), zone));
	}

	private static SharedPreferences streamUrls() {
		// The same preferences file and key the app caches the stream URL under.
		return app().getSharedPreferences("RadioPreferences", Context.MODE_PRIVATE);
	}

	/** Share the programme, the comment panel with WhatsApp and Twitter, and the tutorial. */
	@Test
	public void sharesCommentsAndOpensTheTutorial() {
		onAir("2024-01-01T10:00");
		RadioActivity radio = start(RadioActivity.class, new Intent(app(), RadioActivity.class));
		waitUntil(() -> text(radio, R.id.radio_tv_programa).equals("La Mañana Libre"));
		radio.findViewById(R.id.radio_bt_share).performClick();
		Intent share = shadowOf(app()).getNextStartedActivity();
		// Share starts ShareActivity with the programme as a parcelable under
		// ShareActivity.COMPARTIBLE.
		assertEquals("La Mañana Libre", ((Programa) share.getParcelableExtra(ShareActivity.COMPARTIBLE)).getNombre());

		View panel = radio.findViewById(R.id.radio_ly_comment);
		radio.findViewById(R.id.radio_bt_comment).performClick();
		// The comment button shows the panel; the Twitter and WhatsApp buttons are inside it.
		assertEquals(View.VISIBLE, panel.getVisibility());
		radio.findViewById(R.id.radio_bt_comment_twitter).performClick();
		assertEquals("twitter://examplestation", shadowOf(app()).getNextStartedActivity().getDataString());
		radio.findViewById(R.id.radio_bt_comment_whatsapp).performClick();
		// The WhatsApp intent arrives wrapped as the EXTRA_INTENT of the started activity, so it
		// is unwrapped before its data is read.
		Intent chat = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("smsto:+15555550100", chat.getDataString());
		radio.onBackPressed();
		// Back hides the panel as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, panel.getVisibility());

		radio.findViewById(R.id.radio_bt_tutorial).performClick();
		assertEquals(TutorialActivity.class.getName(), next());
	}

	private static String text(RadioActivity radio, int id) {
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	private static int icon(View view) {
		// Robolectric records the resource a drawable was inflated from, so icons are compared by
		// resource id rather than by instance.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static boolean photo(RadioActivity radio, int id) {
		// A BitmapDrawable counts as a photo that has arrived; the logo is checked by its resource
		// instead.
		return ((ImageView) radio.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	private static boolean logo(RadioActivity radio, int id) {
		return shadowOf(((ImageView) radio.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_logo;
	}

	private static NotificationManager manager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification() {
		// Returns the first posted notification or null; the tests expect at most one.
		List<Notification> all = shadowOf(manager()).getAllNotifications();
		return all.isEmpty() ? null : all.get(0);
	}

	private static String notificationText() {
		Notification notification = notification();
		// The text is read by applying the content RemoteViews into a throwaway FrameLayout and
		// looking up the content TextView.
		return notification == null ? null
				: ((TextView) notification.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.media_player_tv_content)).getText().toString();
	}
}
