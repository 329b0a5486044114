/*
 * Drives the login, forgot-password and registration screens end to end under Robolectric, against
 * the replacement backend that the Backend rule starts before each test and stops after it. Each
 * test types into fields and clicks buttons as a user would. It then waits with waitUntil, which
 * moves the main looper with real time, until the screen finishes or a toast appears, and checks
 * what AuthManager kept. Screens opened by an intent are started with startNext, which fails
 * unless the named activity is the expected one.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import stubs.backend.BackendServer;

/** E-mail login, the forgot-password page, and registration through the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Before each test it starts the backend from the shipped data file and binds the manifest's
	 * services, so every test begins with the same accounts.
	 */
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicks login without waiting: the answer arrives asynchronously, so each caller waits for
	 * the result it expects.
	 */
	private static LoginActivity tryLogin(String email, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.login_et_email, email);
		type(login, R.id.login_et_password, password);
		login.findViewById(R.id.login_bt_login).performClick();
		return login;
	}

	@Test
	public void emailLoginKeepsTheAccountAndCloses() {
		LoginActivity login = tryLogin("oyente@example.com", "secreto123");
		// The activity finishes only after the backend has answered, so this wait is what gives
		// meaning to the AuthManager reads below.
		waitUntil(login::isFinishing);
		assertEquals("Laura Domínguez", AuthManager.retrieveUsuario(login).getNombreCompleto());
		// The auth cookie comes from the login response's Set-Cookie header and is read back by
		// name; a missing or empty value fails.
		String cookie = AuthManager.getAuthenticationCookieMap(login).get("RadioAuth");
		assertTrue(cookie != null && cookie.length() > 0);
	}

	@Test
	public void wrongPairOrBackendErrorKeepsTheScreen() {
		// The backend rejects the wrong password. The screen must show the login error toast, stay
		// open, keep no user and have closed its progress dialog.
		LoginActivity login = tryLogin("oyente@example.com", "otra");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(AuthManager.isUserLogged(login));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Stopping the backend turns the same click into a connection failure. The toast shadow is
		// reset first, or the wait below would pass at once on the earlier toast.
		BackendServer.stop();
		ShadowToast.reset();
		login.findViewById(R.id.login_bt_login).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// This time the toast is the general connection message, not the login error, which tells
		// the two kinds of failure apart.
		assertEquals(login.getString(R.string.error_conexion_general), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void forgotPasswordOpensTheBackendPage() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_bt_forgot_pass).performClick();
		// The button starts a VIEW intent, not an activity of the app. Its URL is then fetched
		// over real HTTP to show it reaches the backend's recovery page.
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		HttpURLConnection conn = (HttpURLConnection) new URL(page.getDataString()).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertTrue(new String(conn.getInputStream().readAllBytes(), "UTF-8").contains("Recuperar contraseña"));
	}

	/**
	 * Reaches the form through the login screen's register button, as a user does, rather than
	 * starting it directly.
	 */
	private static CreateAccountActivity openRegister() {
		start(LoginActivity.class, new Intent()).findViewById(R.id.login_bt_register).performClick();
		return (CreateAccountActivity) startNext(CreateAccountActivity.class);
	}

	/**
	 * The name and phone are fixed; only the e-mail and the two passwords change between tests.
	 */
	private static void fill(Activity form, String email, String password, String repeat) {
		type(form, R.id.create_account_et_nombre, "Sofía");
		type(form, R.id.create_account_et_apellido, "Ruiz");
		type(form, R.id.create_account_et_email, email);
		type(form, R.id.create_account_et_telefono, "1144443333");
		type(form, R.id.create_account_et_password, password);
		type(form, R.id.create_account_et_password_repeat, repeat);
		form.findViewById(R.id.create_account_bt_create).performClick();
	}

	@Test
	public void registerWelcomesTheUserAndOpensTopics() {
		CreateAccountActivity form = openRegister();
		fill(form, "sofia@example.com", "clave1", "clave1");
		waitUntil(form::isFinishing);
		assertEquals("sofia@example.com", AuthManager.retrieveUsuario(form).getEMail());
		assertNotNull(AuthManager.getAuthenticationCookieMap(form).get("RadioAuth"));

		// The welcome screen must start next and show the full name built from the form's first
		// name and surname.
		Activity bienvenido = startNext(BienvenidoActivity.class);
		assertEquals("Sofía Ruiz", ((TextView) bienvenido.findViewById(R.id.bienvenido_tv_usuario)).getText().toString());
		bienvenido.findViewById(R.id.bienvenido_bt_empezar).performClick();
		assertTrue(bienvenido.isFinishing());

		Activity agregar = startNext(AgregarPreferenciasActivity.class);
		ViewGroup bubbles = agregar.findViewById(R.id.agregar_preferencias_ly_bubbles);
		// The topic bubbles are added once the topics arrive, so the wait is for all six children.
		// The button checked next must still be hidden at that point.
		waitUntil(() -> bubbles.getChildCount() == 6);
		assertFalse(agregar.findViewById(R.id.agregar_preferencias_bt_ver).isShown());
	}

	@Test
	public void registerRejectsDifferentPasswordsAndATakenEmail() {
		CreateAccountActivity form = openRegister();
		fill(form, "sofia@example.com", "clave1", "clave2");
		// The mismatch is caught before any request: the toast is there without waiting, and no
		// progress dialog has ever been shown.
		assertEquals(form.getString(R.string.create_account_passwords_no_coinciden), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// The backend rejects an e-mail already registered. The wait is for the progress dialog to
		// close; after that the error toast must be shown and no account kept.
		fill(form, "oyente@example.com", "clave1", "clave1");
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(form.getString(R.string.create_account_error), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertFalse(AuthManager.isUserLogged(form));
	}
}
