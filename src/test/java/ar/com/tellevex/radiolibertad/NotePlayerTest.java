/*
 * Drives the latest-notes screen under Robolectric to check its audio player: picking a list row
 * opens the full player and plays that note. The tests then follow the play/pause button's
 * background drawable, the seek bar, the media service's position and playing state, and the play
 * count the stub backend records, through full text, sharing, minimizing and favourites. setUp
 * starts the screen, waits for rows and keeps the first note, and each test picks it before
 * checking the player. Playback and backend answers arrive asynchronously, so checks poll with
 * waitUntil or let time pass with runFor.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ar.com.tellevex.radiolibertad.media.MediaService;
import ar.com.tellevex.radiolibertad.model.Nota;
import stubs.backend.BackendServer;

/**
 * Robolectric runs every test here with the FakeAudio.Track shadow installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeAudio.Track.class)
public class NotePlayerTest {
	/**
	 * The AudioBackend rule is applied around each test, while the tests query BackendServer for
	 * per-note play counts.
	 */
	@Rule
	public final AppHost.AudioBackend backend = new AppHost.AudioBackend();

	private MediaService mService;
	private UltimoMomentoActivity mScreen;
	private ListView mList;
	private View mPlayer;
	/**
	 * The list's first note, kept in setUp; its id is the key for the play counts read from
	 * BackendServer.
	 */
	private Nota mNota;

	@Before
	public void setUp() throws Exception {
		// Position, duration and playing state are read from this service rather than inferred
		// from the views.
		mService = mediaService();
		mScreen = start(UltimoMomentoActivity.class, new Intent(app(), UltimoMomentoActivity.class));
		mList = mScreen.findViewById(R.id.notas_audio_lv_notas);
		// The player fragment's root view; its visibility tells whether the full player is open.
		mPlayer = mScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_player).getView();
		// Notes load asynchronously, so row 0 cannot be read until the list has at least one
		// child.
		waitUntil(() -> mList.getChildCount() > 0);
		mNota = (Nota) mList.getItemAtPosition(0);
	}


	/** On a 360x640 dp phone: 616 dp high once its status bar is taken. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h616dp-xxhdpi")
	public void pickingANotePlaysItInTheFullPlayer() {
		// The player stays hidden until a note is picked.
		assertEquals(View.GONE, mPlayer.getVisibility());
		pick();
		assertEquals(View.VISIBLE, mPlayer.getVisibility());
		// The expected title comes from the rendered row, so the player must show exactly what the
		// row shows.
		String title = ((TextView) mList.getChildAt(0).findViewById(R.id.nota_row_tv_nombre)).getText().toString();
		assertEquals(title, text(R.id.player_tv_titulo_principal));
		// The summary ends with a marker; tapping the summary opens the full text, as
		// fullTextShareMinimizeAndPickingItAgain checks.
		assertTrue(text(R.id.player_tv_bajada_resumen).endsWith("[Seguir leyendo]"));
		// Playback is known to have started once the button background is the pause drawable; 20 s
		// allows for buffering.
		waitUntil(() -> icon() == R.drawable.ic_pause, 20000);
		// its two-line title shows whole
		TextView titulo = mScreen.findViewById(R.id.player_tv_titulo_principal);
		assertEquals(2, titulo.getLineCount());
		// The view's height must cover both laid-out lines plus top and bottom padding, otherwise
		// the second line would be clipped.
		assertTrue(titulo.getHeight() >= titulo.getLayout().getHeight() + titulo.getTotalPaddingTop() + titulo.getTotalPaddingBottom());
		long position = mService.getCurrentPosition();
		// The position must move over 500 ms past the sample, proving audio advances and not just
		// that the icon changed.
		waitUntil(() -> mService.getCurrentPosition() > position + 500);
		// Exactly one play is reported for this note's id.
		waitUntil(() -> BackendServer.reproducciones(mNota.getId().toString()) == 1);
		// Both images load asynchronously; image() is true only once the ImageView holds a
		// BitmapDrawable.
		waitUntil(() -> image(R.id.player_iv_nota_imagen) && image(R.id.player_iv_autor_imagen));
	}

	@Test
	public void playPauseTheSeekBarAndTheEndOfTheAudio() {
		pick();
		SeekBar bar = mScreen.findViewById(R.id.player_sb_seekbar);
		// Progress above 0 means playback started and the bar is being updated.
		waitUntil(() -> bar.getProgress() > 0, 20000);
		// The bar's max is the duration in ms, and the note's duration string must start with the
		// same zero-padded minutes: a max of 185000 gives 185000 / 60000 = 3, so "03:".
		assertEquals(mService.getDuration(), bar.getMax());
		assertTrue(mNota.getAudioDurationString().startsWith(String.format("%02d:", bar.getMax() / 60000)));

		// Pausing switches to the play icon; after 300 ms to settle, the sampled position must not
		// move during the next 1.5 s.
		click(R.id.player_bt_play_pause);
		assertEquals(R.drawable.ic_play_triangle, icon());
		runFor(300);
		long paused = mService.getCurrentPosition();
		runFor(1500);
		assertEquals(paused, mService.getCurrentPosition());
		click(R.id.player_bt_play_pause);
		assertEquals(R.drawable.ic_pause, icon());
		// Progress is in ms like the position, so this needs over a second of playback after
		// resuming.
		waitUntil(() -> bar.getProgress() > paused + 1000);

		// a touch near the end of the bar seeks there, and the end of the audio goes back to play at 0
		touch(bar, 0.95f);
		// A tap at 95% of the track must seek beyond 90% of the duration.
		assertTrue(mService.getCurrentPosition() > 0.9 * bar.getMax());
		waitUntil(() -> icon() == R.drawable.ic_play_triangle);
		// and rests there, with no notification and no more plays reported
		int plays = BackendServer.reproducciones(mNota.getId().toString());
		// The 1.5 s wait proves the end state holds rather than playback restarting.
		runFor(1500);
		assertEquals(R.drawable.ic_play_triangle, icon());
		// The bar and the service are both back near the start, under 500 ms, and not playing.
		assertEquals(0, bar.getProgress());
		assertFalse(mService.isPlaying());
		assertTrue(mService.getCurrentPosition() < 500);
		// Robolectric's NotificationManager shadow must list no posted notification.
		assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertEquals(plays, BackendServer.reproducciones(mNota.getId().toString()));

		// paused halfway, another note starts from its beginning
		click(R.id.player_bt_play_pause);
		// Playing again from rest starts near the beginning, under 1.5 s.
		waitUntil(mService::isPlaying);
		assertTrue(mService.getCurrentPosition() < 1500);
		// Seeking to the middle, then pausing, must leave the position past 40% of the duration.
		touch(bar, 0.5f);
		click(R.id.player_bt_play_pause);
		assertTrue(mService.getCurrentPosition() > 0.4 * bar.getMax());
		// The second row is picked from that paused middle; the new note must start from its
		// beginning, under 5 s.
		mList.performItemClick(mList.getChildAt(1), 1, mList.getItemIdAtPosition(1));
		waitUntil(() -> icon() == R.drawable.ic_pause, 20000);
		assertEquals(((Nota) mList.getItemAtPosition(1)).getTitulo(), text(R.id.player_tv_titulo_principal));
		assertTrue(mService.getCurrentPosition() < 5000);
	}

	@Test
	public void fullTextShareMinimizeAndPickingItAgain() {
		pick();
		waitUntil(() -> icon() == R.drawable.ic_pause, 20000);
		// Tapping the summary hides it and shows the full-text panel with the note's bajada.
		click(R.id.player_tv_bajada_resumen);
		assertEquals(View.GONE, mScreen.findViewById(R.id.player_tv_bajada_resumen).getVisibility());
		assertEquals(View.VISIBLE, mScreen.findViewById(R.id.player_ly_bajada).getVisibility());
		assertEquals(mNota.getBajada(), text(R.id.player_tv_bajada));
		// The top panel then hides on its own, so it is polled for.
		waitUntil(() -> mScreen.findViewById(R.id.player_ly_top).getVisibility() == View.GONE);
		// The back button closes the full text and brings the summary back.
		click(R.id.player_bt_back_bajada);
		assertEquals(View.GONE, mScreen.findViewById(R.id.player_ly_bajada).getVisibility());
		assertEquals(View.VISIBLE, mScreen.findViewById(R.id.player_tv_bajada_resumen).getVisibility());

		click(R.id.player_bt_share);
		// startNext returns the activity the share button launched, which must show the note's
		// title.
		Activity share = startNext(ShareActivity.class);
		assertEquals(mNota.getTitulo(), ((TextView) share.findViewById(R.id.share_tv_titulo)).getText().toString());

		// Minimizing hides the player while playback continues, as the advancing position shows.
		click(R.id.player_bt_minus);
		assertNotEquals(View.VISIBLE, mPlayer.getVisibility());
		long position = mService.getCurrentPosition();
		waitUntil(() -> mService.getCurrentPosition() > position + 500);
		// Picking the same note reopens the player without restarting: still the pause icon, and
		// the position is past the earlier sample.
		pick();
		assertEquals(View.VISIBLE, mPlayer.getVisibility());
		assertEquals(R.drawable.ic_pause, icon());
		assertTrue(mService.getCurrentPosition() > position);
		runFor(500);
		// After 500 ms the count is still 1, so reopening reports no new play.
		assertEquals(1, BackendServer.reproducciones(mNota.getId().toString()));
	}

	@Test
	public void favouriteNeedsAnAccountThenTurnsOnAndOff() {
		pick();
		// The secondary label shows the favourite state, while clicks go to player_bt_save.
		TextView favourite = mScreen.findViewById(R.id.player_bt_save_other);
		assertEquals(app().getString(R.string.player_favorito), favourite.getText().toString());
		// Without an account, saving opens the login screen instead of saving.
		click(R.id.player_bt_save);
		Activity login = startNext(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_et_email)).setText("oyente@example.com");
		((EditText) login.findViewById(R.id.login_et_password)).setText("secreto123");
		login.findViewById(R.id.login_bt_login).performClick();
		// Login finishes its own activity, returning to the same player.
		waitUntil(login::isFinishing);

		// back in the same player, the first tap saves it
		click(R.id.player_bt_save);
		// The label flips to "remove favourite" on the first tap after login.
		assertEquals(app().getString(R.string.player_quitar_favorito), favourite.getText().toString());
		// The 500 ms wait lets the save reach the backend before reopen() asks for the state
		// again.
		runFor(500);
		reopen();
		// The saved state survives a reopen.
		waitUntil(() -> favourite.getText().toString().equals(app().getString(R.string.player_quitar_favorito)));
		click(R.id.player_bt_save);
		// Tapping again removes it, and after a reopen the label still reads "favourite".
		assertEquals(app().getString(R.string.player_favorito), favourite.getText().toString());
		runFor(500);
		reopen();
		runFor(500);
		assertEquals(app().getString(R.string.player_favorito), favourite.getText().toString());
	}

	private void pick() {
		// Clicks row 0 the way the ListView does, passing its view, position and adapter id.
		mList.performItemClick(mList.getChildAt(0), 0, mList.getItemIdAtPosition(0));
	}

	/** Minimizes the player and picks the playing note again, which reopens it and asks whether it is a favourite. */
	private void reopen() {
		// Waits up to 20 s for the service to be playing again before picking.
		click(R.id.player_bt_minus);
		waitUntil(() -> mService.isPlaying(), 20000);
		pick();
	}

	private static void touch(SeekBar bar, float fraction) {
		// Maps the fraction onto the track inside the padding: width 1000, padding 20 on each side
		// and 0.5 give 20 + 0.5 * 960 = 500.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// A down then an up at the bar's vertical centre, both stamped with the current
			// uptime, make a tap at that x.
			bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
		}
	}

	private void click(int id) {
		mScreen.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) mScreen.findViewById(id)).getText().toString();
	}

	private int icon() {
		// The button shows play state through its background, so Robolectric's drawable shadow
		// reports which resource id that background was created from.
		return shadowOf(mScreen.findViewById(R.id.player_bt_play_pause).getBackground()).getCreatedFromResId();
	}

	private boolean image(int id) {
		return ((ImageView) mScreen.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}
}
