/*
 * Checks that TellevexAdView rotates the banners of a location and that DownloadImageViewTask
 * caches downloaded images, by driving Robolectric's main looper clock. Each test fetches data
 * through a proxy from the backend stub held by the Backend rule and waits for the asynchronous
 * callback. It then puts a view on a started activity and checks the drawable it shows, which
 * child is visible and the intent a tap starts. The cache test compares a thumbnail with the stub
 * media file, then stops the backend and expects the same picture from the file that cached()
 * names.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ar.com.tellevex.radiolibertad.model.Banner;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.BannersProxy;
import ar.com.tellevex.radiolibertad.proxy.ProgramasProxy;
import ar.com.tellevex.radiolibertad.ui.TellevexAdView;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.gif.GifImageView;
import stubs.backend.BackendServer;

/** Banners of a location in a TellevexAdView; images downloaded once and cached by URL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannersAndImagesTest {
	/**
	 * Gives each test the backend stub; its url field is the base that the cache test builds its
	 * cache keys from.
	 */
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	@Test
	public void bannersRotateWithTheAdAndOpenTheirLinks() throws Exception {
		// The casts depend on the child order: the banner image at index 0, the AdView at index 1.
		TellevexAdView adView = adView(Banner.EUbicacion.MobileInicio);
		GifImageView image = (GifImageView) adView.getChildAt(0);
		AdView ad = (AdView) adView.getChildAt(1);

		// first banner: the still image, whose link lacks its scheme
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		// The still banner's decoded bitmap must equal the stub PNG pixel for pixel.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(media("banner-inicio.png")));
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(Uri.parse("http://www.example.com/inicio"), tap(image));
		// 29 of the 30 seconds in a period: one second before the switch, the still banner must
		// still be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertTrue(image.getDrawable() instanceof BitmapDrawable);

		// 30 s later the animated one plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The remaining second triggers the switch; the wait covers the animated image's download,
		// which may still be in flight.
		waitUntil(() -> image.getDrawable() instanceof AnimatedImageDrawable);
		assertTrue(((AnimatedImageDrawable) image.getDrawable()).isRunning());
		assertEquals(Uri.parse("https://www.example.com/promo"), tap(image));

		// then the ad, then the first banner again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The third slot is the ad, which hides the image view instead of replacing its drawable.
		assertEquals(View.GONE, image.getVisibility());
		assertEquals(View.VISIBLE, ad.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, ad.getVisibility());
		// Back on the still banner, the view must no longer be animating.
		assertFalse(image.isAnimating());

		// taken off the screen it stops rotating; put back, it goes on with the next banner
		ViewGroup screen = (ViewGroup) adView.getParent();
		// Detached from its window the rotation stops, so 60 s (two full periods) later the still
		// banner is still the visible child.
		screen.removeView(adView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, ad.getVisibility());
		// Reattached, it resumes with the animated banner, the one after the still banner.
		screen.addView(adView);
		waitUntil(() -> image.getDrawable() instanceof AnimatedImageDrawable);
	}

	@Test
	public void aBannerWithoutLinkOpensNothing() {
		// The MobileRadio location's banner has no link, so tap(), which reads the started intent,
		// cannot be used here.
		ImageView image = (ImageView) adView(Banner.EUbicacion.MobileRadio).getChildAt(0);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		image.performClick();
		// Nothing was started: getNextStartedActivity returns null when no intent was recorded.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void imagesAreDownloadedOnceAndTakenFromTheCache() throws Exception {
		// The proxy's callback fills the reference, and null means no answer yet, which is what
		// waitUntil polls on.
		AtomicReference<List<Programa>> programas = new AtomicReference<>();
		new ProgramasProxy(app()).getProgramasEspeciales(programas::set, null);
		waitUntil(() -> programas.get() != null);
		Intent intent = new Intent(app(), ProgramaEspecialDetalleActivity.class)
				.putExtra(ProgramaEspecialDetalleActivity.PROGRAMA, programas.get().get(0));
		assertTrue(thumbnail(intent).sameAs(media("especial-1.png")));
		// The cache key is the full image URL, built from the backend's base url.
		File cached = cached(backend.url + "media/especial-1.png");
		assertTrue(cached.isFile());

		// an answer that is no image is not cached, so a later load asks for it again
		String notAnImage = backend.url + "api/programas/current/";
		// The task is run directly on an API path whose answer is not an image, so no view update
		// can be awaited.
		DownloadImageViewTask task = new DownloadImageViewTask(app(), new ImageView(app()));
		task.execute(notAnImage);
		// The check waits for the task's status instead, because the view never gets a bitmap.
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(cached(notAnImage).exists());

		// with the backend gone the image comes from the cache (an opaque one is kept as JPEG)
		BackendServer.stop();
		// The expected bitmap is decoded from the cached file and not from the stub PNG, because
		// an opaque image is stored as JPEG and its pixels differ from the original.
		byte[] bytes = Files.readAllBytes(cached.toPath());
		assertTrue(thumbnail(intent).sameAs(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
	}

	/** A TellevexAdView on a started activity's window, given the backend's banners for the location. */
	private static TellevexAdView adView(Banner.EUbicacion ubicacion) {
		// Filled by the BannersProxy callback; null means no answer yet.
		AtomicReference<List<Banner>> banners = new AtomicReference<>();
		new BannersProxy(app()).get(ubicacion, banners::set, null);
		waitUntil(() -> banners.get() != null);
		// setup() takes the activity through create, start and resume, so the view set below is
		// attached to a window, which the rotation depends on.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TellevexAdView adView = new TellevexAdView(activity);
		activity.setContentView(adView);
		adView.loadBanners(banners.get());
		return adView;
	}

	/** The cache file of a URL: no external storage is mounted here, so the cache is in the app's files. */
	private static File cached(String url) {
		// URL-safe Base64 without line breaks turns the URL's UTF-8 bytes into one file name with
		// no '/', so each URL maps to a single file directly under images/.
		return new File(app().getFilesDir(), "images/" + Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP));
	}

	private static Bitmap thumbnail(Intent intent) {
		Activity detail = start(ProgramaEspecialDetalleActivity.class, intent);
		ImageView thumbnail = detail.findViewById(R.id.programa_detalle_iv_thumbnail);
		// Drawables loaded from the same resource share a ConstantState, so identity tells the
		// placeholder logo from a downloaded bitmap.
		Drawable.ConstantState placeholder = detail.getDrawable(R.drawable.ic_logo).getConstantState();
		// Waits until the download has replaced the placeholder; only then is the drawable a
		// BitmapDrawable.
		waitUntil(() -> thumbnail.getDrawable().getConstantState() != placeholder);
		return ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
	}

	private static Bitmap media(String name) throws Exception {
		// The stub media are read by a path relative to the working directory of the test run.
		byte[] bytes = Files.readAllBytes(new File("stubs/media", name).toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private static Uri tap(View view) {
		view.performClick();
		// Takes the intent recorded by the click; with nothing started it is null and getData
		// throws, so tap() is only for banners with a link.
		return shadowOf(app()).getNextStartedActivity().getData();
	}
}
