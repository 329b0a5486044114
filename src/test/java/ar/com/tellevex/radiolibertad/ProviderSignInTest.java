/*
 * Tests LoginActivity's sign-in through three external providers against the backend rule. Before
 * each tap the provider account is set as a pipe-separated system property, and tearDown clears
 * all of them after every test. tap starts a fresh LoginActivity and clicks one display button.
 * assertWelcomed then waits for the activity to finish and checks the stored user and the welcome
 * screen. The tests cover a known identity that only logs in, new identities whose picture is
 * uploaded, missing or fails to upload, the GET_ACCOUNTS permission request, and cancel and
 * network failures that leave the screen open.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;
import stubs.backend.BackendServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Provider sign-in: LoginActivity's three display buttons, with the account the user signs in with handed
 * to the SDK stand-ins through their system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderSignInTest {
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	@After
	public void tearDown() {
		// Clearing every provider's property keeps an account set by one test from signing in
		// during a later test. cancelOrFailureKeepsTheScreen relies on unset properties to get its
		// failures.
		System.clearProperty("stub.facebook.account");
		System.clearProperty("stub.twitter.account");
		System.clearProperty("stub.google.account");
	}

	private static LoginActivity tap(int displayButton) {
		// Each call builds a new LoginActivity, so no state carries over from an earlier tap's
		// screen.
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(displayButton).performClick();
		return login;
	}

	/** The new account, its picture uploaded through saveImagen, is welcomed with its name and that picture. */
	private static void assertWelcomed(LoginActivity login, String name) {
		// Finishing the activity marks a completed sign-in. A new account must then hold a
		// thumbnail URI under /uploads/, showing that its picture was uploaded to the backend.
		waitUntil(login::isFinishing);
		UsuarioOyente usuario = AuthManager.retrieveUsuario(login);
		assertEquals(name, usuario.getNombreCompleto());
		assertTrue(usuario.getImagenThumbnailUri().contains("/uploads/"));
		Activity bienvenido = startNext(BienvenidoActivity.class);
		assertEquals(name, ((TextView) bienvenido.findViewById(R.id.bienvenido_tv_usuario)).getText().toString());
		ImageView imagen = bienvenido.findViewById(R.id.bienvenido_iv_imagen);
		// The picture loads asynchronously, so the test waits until the image view holds a bitmap.
		waitUntil(() -> imagen.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void facebookKnownIdentityLogsIn() {
		System.setProperty("stub.facebook.account", "100200300|Pablo|Márquez|pablo@example.com");
		LoginActivity login = tap(R.id.login_btn_facebook_display);
		// A known identity is simply logged in: the RadioAuth cookie is stored and no welcome
		// screen is started.
		waitUntil(login::isFinishing);
		assertEquals("Pablo Márquez", AuthManager.retrieveUsuario(login).getNombreCompleto());
		assertNotNull(AuthManager.getAuthenticationCookieMap(login).get("RadioAuth"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Facebook's picture host, named by FacebookProvider, can't be reached here: the host answers its https URLs
	 * with a picture of the backend.
	 */
	private static void serveFacebookPicturesFromBackend() {
		try {
			// A URL stream handler factory can be set only once per JVM, and a second call throws
			// an Error, caught below. Returning null for other protocols keeps their default
			// handlers. Of the https requests, only those to the provider's picture host are
			// answered, with an image from the backend, while any other host fails with an
			// IOException.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					if (!"graph.facebook.com".equals(url.getHost())) {
						throw new IOException("no network here: " + url);
					}
					// ProxyHelper.Url is read when the connection opens, so it points at the
					// backend of the test that is running at that moment.
					return new URL(ProxyHelper.Url + "media/persona-1.png").openConnection();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier test of this JVM
		}
	}

	@Test
	public void facebookNewIdentityIsCreatedWithItsPicture() {
		serveFacebookPicturesFromBackend();
		System.setProperty("stub.facebook.account", "555|Ana|Gil|ana@example.com");
		assertWelcomed(tap(R.id.login_btn_facebook_display), "Ana Gil");
		assertEquals("ana@example.com", AuthManager.retrieveUsuario(app()).getEMail());
	}

	@Test
	public void twitterNewIdentityIsCreatedWithItsPicture() {
		// The last field is the picture URL, here a backend media file, so the download needs no
		// outside network.
		System.setProperty("stub.twitter.account", "900|Marta Sosa|msosa|marta@example.com|" + backend.url + "media/persona-2.png");
		assertWelcomed(tap(R.id.login_btn_twitter_display), "Marta Sosa");
	}

	/** The network goes once the new account is stored: its picture's upload fails, and the user is welcomed without it. */
	@Test
	public void aNewIdentityWhosePictureUploadFailsIsWelcomedToo() throws Exception {
		System.setProperty("stub.twitter.account", "901|Irene Vega|ivega|irene@example.com|" + backend.url + "media/persona-2.png");
		String gone;
		// Opening a server socket on port 0 gets a free port, and closing it leaves a local
		// address that refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			gone = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		// The listener runs on each write to the auth preferences. Once the user counts as logged
		// in, it points ProxyHelper at the dead address, so only the requests made after the
		// account is stored fail, including the picture upload.
		SharedPreferences.OnSharedPreferenceChangeListener offline = (preferences, key) -> {
			if (AuthManager.isUserLogged(app())) {
				ProxyHelper.Url = gone;
			}
		};
		app().getSharedPreferences(AuthManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(offline);
		LoginActivity login = tap(R.id.login_btn_twitter_display);
		waitUntil(login::isFinishing);
		assertEquals("Irene Vega", AuthManager.retrieveUsuario(login).getNombreCompleto());
		// The failed upload leaves the thumbnail URI without /uploads/, yet the welcome screen
		// still starts.
		assertFalse(AuthManager.retrieveUsuario(login).getImagenThumbnailUri().contains("/uploads/"));
		startNext(BienvenidoActivity.class);
	}

	@Test
	public void googleAsksForAccountsThenCreatesTheAccount() {
		System.setProperty("stub.google.account", "g-42|Juan|Paz|juan@example.com|" + backend.url + "media/conductor-2.png?sz=50");
		LoginActivity login = tap(R.id.login_btn_google_display);
		// The first tap only asks for GET_ACCOUNTS. The test grants the permission and delivers
		// the result by hand, after which sign-in proceeds as with the other providers.
		String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, asked);
		shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		login.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		assertWelcomed(login, "Juan Paz");
		assertEquals("juan@example.com", AuthManager.retrieveUsuario(login).getEMail());
	}

	@Test
	public void googleNewIdentityWithoutAPictureIsWelcomedToo() {
		// The picture field is empty, so this account has no picture to upload, and only the name
		// and the welcome screen are checked.
		System.setProperty("stub.google.account", "g-43|Rosa|Luna|rosa@example.com|");
		// The permission is granted before the tap, so no permission request interrupts the
		// sign-in.
		shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		LoginActivity login = tap(R.id.login_btn_google_display);
		waitUntil(login::isFinishing);
		assertEquals("Rosa Luna", AuthManager.retrieveUsuario(login).getNombreCompleto());
		startNext(BienvenidoActivity.class);
	}

	@Test
	public void cancelOrFailureKeepsTheScreen() {
		// No account property is set for this provider, and its failure shows up as the "Authorize
		// failed." toast.
		LoginActivity login = tap(R.id.login_btn_twitter_display);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Authorize failed.", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// With no property set for these two providers, their taps end with no toast and the
		// screen stays open.
		login.findViewById(R.id.login_btn_google_display).performClick();
		login.findViewById(R.id.login_btn_facebook_display).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		System.setProperty("stub.facebook.account", "100200300|Pablo|Márquez|pablo@example.com");
		// Now the provider has an account but the backend is down. The toast names
		// ConnectException, the progress dialog is dismissed and no user is stored.
		BackendServer.stop();
		login.findViewById(R.id.login_btn_facebook_display).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertFalse(AuthManager.isUserLogged(login));
	}
}
