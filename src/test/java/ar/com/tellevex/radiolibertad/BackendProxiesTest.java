/*
 * Calls each proxy of the app directly, as its screens call it, against a replacement backend
 * started from the shipped data file before each test and stopped after it. Each call passes one
 * Answer object as every listener the proxy takes, and call waits, with the main looper moving,
 * until one of them fires. ask then returns the parsed value, or fails with the HTTP status of an
 * error answer. The login helper stores the account and its cookies through AuthManager. Calls
 * that need a session depend on that, as the 401 answers in the last test show when no one is
 * logged in. The expected names, counts and ids all come from the data file.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.Banner;
import ar.com.tellevex.radiolibertad.model.Columnista;
import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.model.Persona;
import ar.com.tellevex.radiolibertad.model.PersonaDestacada;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.model.TemaInteres;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.proxy.BannersProxy;
import ar.com.tellevex.radiolibertad.proxy.ColumnistasBaseProxy;
import ar.com.tellevex.radiolibertad.proxy.ConfigProxy;
import ar.com.tellevex.radiolibertad.proxy.NotasProxy;
import ar.com.tellevex.radiolibertad.proxy.PreferenciasProxy;
import ar.com.tellevex.radiolibertad.proxy.ProgramasProxy;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;
import ar.com.tellevex.radiolibertad.proxy.TemasInteresProxy;
import ar.com.tellevex.radiolibertad.proxy.UsuariosProxy;
import ar.com.tellevex.radiolibertad.proxy.request.CookiesResponseListener;
import ar.com.tellevex.radiolibertad.util.DownloadImageListenerTask;
import stubs.backend.BackendServer;

/** Each proxy method of the app, called as the screens call it, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class BackendProxiesTest {
	// Ids of records in the shipped data file, used to look them up directly.
	private static final UUID PEREZ = UUID.fromString("12064589-5b19-4836-b892-f48c37aefce6");
	private static final UUID SANCHEZ = UUID.fromString("220e8a0d-60c3-4ace-98f6-5d3ee3fb33b8");
	private static final UUID HISTORIAS = UUID.fromString("09a5df50-9a33-4e85-b079-bdf8a4db7a42");
	private static final UUID SALUD = UUID.fromString("9130c360-9543-4a91-a15c-5530dd952ae6");
	private static final UUID VACUNACION = UUID.fromString("77a63b1a-483c-4d41-884a-4865570f8222");   // topic Salud
	private static final UUID BALANCE = UUID.fromString("4097b663-77e7-4c2c-91ed-32fc48c05f1f");      // Economía only

	// The Robolectric application, given to every proxy as its context.
	private Context ctx;

	/** One collector for every kind of listener a proxy takes. */
	private static class Answer implements Response.Listener, Response.ErrorListener, CookiesResponseListener {
		/**
		 * Set by whichever listener fires, so a wait on it ends on success and on error alike.
		 */
		boolean done;
		Object value;
		Map<String, String> cookies;
		/**
		 * Stays null on success; status reads the HTTP code from it.
		 */
		VolleyError error;

		public void onResponse(Object response) { value = response; done = true; }
		/**
		 * Takes a raw Map because the class implements the raw CookiesResponseListener.
		 */
		public void onResponse(Object response, Map cookies) { value = response; this.cookies = cookies; done = true; }
		public void onErrorResponse(VolleyError e) { error = e; done = true; }
	}

	@Before
	public void setUp() throws Exception {
		// Points ProxyHelper.Url at a fresh backend on a free port for each test.
		startBackend("stubs/data/backend.json");
		ctx = app();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	// Passes the same Answer as both success and error listener, then waits up to the default ten
	// seconds; waitUntil fails the test if nothing fires in that time.
	private static Answer call(Consumer<Answer> call) {
		Answer a = new Answer();
		call.accept(a);
		waitUntil(() -> a.done);
		return a;
	}

	/** The answer the listener got; fails on an error answer. */
	private static <T> T ask(Consumer<Answer> call) {
		Answer a = call(call);
		// The failure message carries the backend's status, for example "error 401".
		if (a.error != null) throw new AssertionError("error " + status(a), a.error);
		return (T) a.value;
	}

	private static int status(Answer a) {
		// A success counts as 200. An error gives the status the backend sent, for example 404 for
		// an unknown id.
		return a.error == null ? 200 : a.error.networkResponse.statusCode;
	}

	/** Logs in as LoginActivity does: the account and its cookie kept by AuthManager. */
	private UsuarioOyente login(String email, String password) {
		// Uses the same proxy call and the same AuthManager step as the login screen. A wrong
		// password yields a null value, and then nothing is stored.
		Answer a = call(l -> new UsuariosProxy(ctx).login(email, password, l, l));
		// Storing the cookies is what lets later calls, such as favourites and preferences, send a
		// session.
		if (a.value != null) AuthManager.persistUsuario((UsuarioOyente) a.value, a.cookies, ctx);
		return (UsuarioOyente) a.value;
	}

	private static List<String> names(List<?> items) {
		List<String> out = new ArrayList<>();
		// Chooses the display field by model type. TemaInteres is the fallback cast, so a list of
		// any other type throws ClassCastException.
		for (Object o : items) out.add(o instanceof Persona ? ((Persona) o).getNombreCompleto()
				: o instanceof Programa ? ((Programa) o).getNombre() : o instanceof Nota ? ((Nota) o).getTitulo() : ((TemaInteres) o).getNombre());
		return out;
	}

	private static String plain(String s) {
		// NFD splits each accented letter into its base letter plus a combining mark. Removing the
		// marks and lowercasing turns "Economía" into "economia", so the checks ignore accents and
		// case.
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	@Test
	public void programasCurrentReproduccionAndEspeciales() {
		ZoneId zone = ZoneId.systemDefault();
		// Fixes the backend clock at ten in the morning local time, so the current programme is
		// always the same one.
		BackendServer.setClock(Clock.fixed(LocalDateTime.of(2024, 1, 1, 10, 0).atZone(zone).toInstant(), zone));   // a Monday
		ProgramasProxy proxy = new ProgramasProxy(ctx);
		Programa current = ask(a -> proxy.getCurrent(a, a));
		assertEquals("La Mañana Libre", current.getNombre());
		assertFalse(current.getConductoresString().isEmpty());
		assertNotNull(current.getHorarios().get(0).getHoraInicio());
		// Registering a play answers with the programme again, which must be the current one.
		Programa refreshed = ask(a -> proxy.putReproduccion(a, a));
		assertEquals("La Mañana Libre", refreshed.getNombre());
		List<Programa> especiales = ask(a -> proxy.getProgramasEspeciales(a, a));
		assertEquals(Arrays.asList("Historias de la Ciudad", "Economía en Foco"), names(especiales));
		assertTrue(especiales.get(0).esEspecial());
	}

	@Test
	public void configStreamUrlIsALiveStream() throws Exception {
		String url = ask(a -> new ConfigProxy(ctx).getStreamUrl("Android", a, a));
		assertTrue(url, url.startsWith(ProxyHelper.Url));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("audio/mpeg", conn.getContentType());
		// A content length of -1 means none was declared, as for a live stream.
		assertEquals(-1, conn.getContentLengthLong());
		try (InputStream in = conn.getInputStream()) {
			byte[] head = in.readNBytes(40000);   // more than the first burst: it keeps coming
			assertEquals(40000, head.length);
			// An MPEG audio frame starts with a 0xFF sync byte.
			assertEquals((byte) 0xFF, head[0]);
		}
	}

	@Test
	public void notasListsNoteFavouriteAndPlay() throws Exception {
		NotasProxy notas = new NotasProxy(ctx);
		// A blank search string still gives a full first page of ten notes.
		List<Nota> page = ask(a -> notas.get(" ", 1, a, a));
		assertEquals(10, page.size());
		// The newest note is labelled "HOY"; the loop then checks that the rest run from newest to
		// oldest.
		assertEquals("HOY", page.get(0).getFechaString());
		for (int i = 1; i < page.size(); i++) assertFalse(page.get(i).getFechaHora().after(page.get(i - 1).getFechaHora()));
		List<Nota> byPerez = ask(a -> notas.getByColumnista("", 1, PEREZ, a, a));
		assertEquals(3, byPerez.size());
		for (Nota n : byPerez) assertEquals("José Pérez", n.getAutorNotaNombreAutor());
		List<Nota> byHistorias = ask(a -> notas.getByPrograma("cafes", 1, HISTORIAS, a, a));
		assertEquals(Arrays.asList("Historias de la Ciudad: los cafés notables"), names(byHistorias));
		Nota nota = ask(a -> notas.getById(VACUNACION, a, a));
		assertEquals("Campaña de vacunación de invierno", nota.getTitulo());
		assertEquals("audio/mpeg", new URL(nota.getAudioUri()).openConnection().getContentType());
		// The backend must answer 200 and count exactly one play for the note.
		assertEquals(200, status(call(a -> notas.putReproduccion(VACUNACION, a, a))));
		assertEquals(1, BackendServer.reproducciones(VACUNACION.toString()));

		login("oyente@example.com", "secreto123");
		// After login the note starts out not marked. Adding it makes it a favourite and the only
		// entry in the favourites list; removing it empties the list.
		assertFalse(ask(a -> notas.esFavorito(VACUNACION, a, a)));
		ask(a -> new UsuariosProxy(ctx).addNota(VACUNACION, a, a));
		assertTrue(ask(a -> notas.esFavorito(VACUNACION, a, a)));
		assertEquals(Arrays.asList(nota.getTitulo()), names(ask(a -> notas.getByFavoritosUsuario("", 1, a, a))));
		ask(a -> new UsuariosProxy(ctx).removeNota(VACUNACION, a, a));
		assertTrue(((List) ask(a -> notas.getByFavoritosUsuario("", 1, a, a))).isEmpty());
		// Following one columnist makes the preferences feed equal that columnist's notes, in the
		// same order.
		ask(a -> new PreferenciasProxy(ctx).agregarColumnistaBase(PEREZ, a, a));
		assertEquals(names(byPerez), names(ask(a -> notas.getByPreferenciasUsuario("", 1, a, a))));
	}

	@Test
	public void columnistasBaseListsAndSubclassById() {
		ColumnistasBaseProxy proxy = new ColumnistasBaseProxy(ctx);
		List<Columnista> columnistas = ask(a -> proxy.getColumnistas(a, a));
		assertEquals(Arrays.asList("José Pérez", "Ángela Núñez", "Martín Gómez", "Lucía Fernández"), names(columnistas));
		assertEquals("Periodista económico", columnistas.get(0).getProfesion());
		assertEquals(3, ((List) ask(a -> proxy.getPersonasDestacadas(a, a))).size());
		// Asked for by the common base type, each record must come back as its concrete subclass.
		ColumnistaBase perez = ask(a -> proxy.getById(PEREZ, a, a));
		assertTrue(perez instanceof Columnista);
		ColumnistaBase sanchez = ask(a -> proxy.getById(SANCHEZ, a, a));
		assertTrue(sanchez instanceof PersonaDestacada);
		assertEquals("Raúl Sánchez", sanchez.getNombreCompleto());
		// An id that is not in the data gives a 404 error answer rather than a null value.
		assertEquals(404, status(call(a -> proxy.getById(UUID.randomUUID(), a, a))));
	}

	@Test
	public void preferenciasFollowUnfollowAndAvailable() {
		// Every preferences call needs the session that this login stores.
		login("oyente@example.com", "secreto123");
		PreferenciasProxy prefs = new PreferenciasProxy(ctx);
		assertFalse(ask(a -> prefs.sigueColumnistaBase(PEREZ, a, a)));
		ask(a -> prefs.agregarColumnistaBase(PEREZ, a, a));
		ask(a -> prefs.agregarColumnistaBase(SANCHEZ, a, a));
		ask(a -> prefs.agregarPrograma(HISTORIAS, a, a));
		ask(a -> prefs.agregarTemaInteres(SALUD, a, a));
		assertTrue(ask(a -> prefs.sigueColumnistaBase(PEREZ, a, a)));
		assertTrue(ask(a -> prefs.siguePrograma(HISTORIAS, a, a)));
		// A note counts as in preferences through its topic. Following Salud includes the
		// vaccination note, while the note whose only topic is Economía stays out.
		assertTrue(ask(a -> prefs.notaEnPreferencias(VACUNACION, a, a)));
		assertFalse(ask(a -> prefs.notaEnPreferencias(BALANCE, a, a)));
		// Each followed list holds only what was added. The matching available list holds the rest
		// of that kind: one followed columnist out of four leaves three.
		assertEquals(Arrays.asList("José Pérez"), names(ask(a -> prefs.getColumnistas(a, a))));
		assertEquals(Arrays.asList("Ángela Núñez", "Martín Gómez", "Lucía Fernández"), names(ask(a -> prefs.getColumnistasDisponibles(a, a))));
		assertEquals(Arrays.asList("Raúl Sánchez"), names(ask(a -> prefs.getPersonasDestacadas(a, a))));
		assertEquals(Arrays.asList("Inés Álvarez", "Tomás Ibáñez"), names(ask(a -> prefs.getPersonasDestacadasDisponibles(a, a))));
		assertEquals(Arrays.asList("Historias de la Ciudad"), names(ask(a -> prefs.getProgramas(a, a))));
		assertEquals(Arrays.asList("Economía en Foco"), names(ask(a -> prefs.getProgramasDisponibles(a, a))));
		assertEquals(Arrays.asList("Salud"), names(ask(a -> prefs.getTemasInteres(a, a))));
		assertEquals(5, ((List) ask(a -> prefs.getTemasInteresDisponibles(a, a))).size());
		ask(a -> prefs.quitarColumnistaBase(PEREZ, a, a));
		ask(a -> prefs.quitarPrograma(HISTORIAS, a, a));
		ask(a -> prefs.quitarTemaInteres(SALUD, a, a));
		assertFalse(ask(a -> prefs.sigueColumnistaBase(PEREZ, a, a)));
		assertFalse(ask(a -> prefs.siguePrograma(HISTORIAS, a, a)));
		assertTrue(((List) ask(a -> prefs.getTemasInteres(a, a))).isEmpty());
		// After the removals all four columnists are available again.
		assertEquals(4, ((List) ask(a -> prefs.getColumnistasDisponibles(a, a))).size());
	}

	@Test
	public void temasInteresListsEveryTopic() {
		List<TemaInteres> temas = ask(a -> new TemasInteresProxy(ctx).get(a, a));
		// Every topic comes back, in the data file's order.
		assertEquals(Arrays.asList("Economía", "Política", "Deportes", "Cultura", "Educación", "Salud"), names(temas));
	}

	@Test
	public void usuariosCreateIdentityLoginUpdateAndImage() {
		UsuariosProxy usuarios = new UsuariosProxy(ctx);
		// The id sent is not kept: the created user comes back with a different one, together with
		// the auth cookie named by the app's resource.
		UsuarioOyente nuevo = new UsuarioOyente(UUID.fromString("00000000-0000-0000-0000-000000000000"), "nuevo@example.com", "Ríos", "Ana");
		nuevo.setEMail("nuevo@example.com");
		nuevo.setPassword("clave1");
		Answer created = call(a -> usuarios.post(nuevo, a, a));
		assertNotEquals(nuevo.getId(), ((UsuarioOyente) created.value).getId());
		assertTrue(created.cookies.containsKey(ctx.getString(R.string.auth_cookie_name)));
		assertEquals("Ana Ríos", login("nuevo@example.com", "clave1").getNombreCompleto());

		// Looking up an external id with its provider returns the linked account with session
		// cookies. An unknown pair gives a null value, not an error.
		Answer facebook = call(a -> usuarios.identity("100200300", "Facebook", a, a));
		assertEquals("Pablo Márquez", ((UsuarioOyente) facebook.value).getNombreCompleto());
		assertFalse(facebook.cookies.isEmpty());
		assertNull(ask(a -> usuarios.identity("999", "Twitter", a, a)));

		UsuarioOyente laura = login("oyente@example.com", "secreto123");
		// Logging in by account id returns the same account.
		assertEquals("Laura Domínguez", ((UsuarioOyente) ask(a -> usuarios.login(laura.getId(), a, a))).getNombreCompleto());
		laura.setEMail("laura@example.com");
		laura.setTelefono("1144443333");
		// Logging in with the new e-mail and getting back the new phone shows that both changes
		// were stored.
		ask(a -> usuarios.updateUsuario(laura, a, a));
		assertEquals("1144443333", login("laura@example.com", "secreto123").getTelefono());

		// Uploads a 40 by 30 bitmap. The downloaded thumbnail must keep that size, and the image
		// URI must point at the backend.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		UsuarioOyente withImage = ask(a -> usuarios.saveImagen(photo, a, a));
		assertTrue(withImage.getImagenUri(), withImage.hasImagen() && withImage.getImagenUri().startsWith(ProxyHelper.Url));
		List<Bitmap> back = new ArrayList<>();
		new DownloadImageListenerTask(ctx, back::add).execute(withImage.getImagenThumbnailUri());
		waitUntil(() -> !back.isEmpty());
		assertEquals(40, back.get(0).getWidth());
		assertEquals(30, back.get(0).getHeight());
	}

	/** A proxy made for each call, as the screens do, starts no dispatcher threads of its own. */
	@Test
	public void everyProxySendsThroughOneQueue() {
		// The first proxy is built before counting, so the dispatcher threads of the shared queue
		// already exist; the ten later proxies must add none.
		new NotasProxy(ctx);
		long dispatchers = dispatchers();
		for (int i = 0; i < 10; i++) {
			ask(a -> new ProgramasProxy(ctx).getCurrent(a, a));
		}
		assertEquals(dispatchers, dispatchers());
	}

	private static long dispatchers() {
		// Counts the live threads that are Volley NetworkDispatchers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void bannersOfALocation() {
		// The home-screen location has two banners: the first has a fixed link, and the second is
		// animated and served by the backend.
		List<Banner> banners = ask(a -> new BannersProxy(ctx).get(Banner.EUbicacion.MobileInicio, a, a));
		assertEquals(2, banners.size());
		assertEquals("http://www.example.com/inicio", banners.get(0).getUrlFixed());
		assertTrue(banners.get(1).isAnimated());
		assertTrue(banners.get(1).getImagenUri().startsWith(ProxyHelper.Url));
	}

	@Test
	public void rulesPagingEndFilterWrongPasswordTakenEmailAndCookie() {
		NotasProxy notas = new NotasProxy(ctx);
		// Page three holds five notes and page four is empty, so with pages of ten there are 25
		// notes in all (10 + 10 + 5).
		assertEquals(5, ((List) ask(a -> notas.get("", 3, a, a))).size());
		assertTrue(((List) ask(a -> notas.get("", 4, a, a))).isEmpty());
		// The search ignores case, accents and the trailing space, so both spellings give the same
		// results.
		List<Nota> economia = ask(a -> notas.get("ECONOMIA ", 1, a, a));
		assertEquals(names(economia), names(ask(a -> notas.get("economía", 1, a, a))));
		assertTrue(names(economia).contains("Balance económico del trimestre"));
		// Each result has the term in its title, summary or topics. The next search matches only
		// through a summary.
		for (Nota n : economia) assertTrue(plain(n.getTitulo() + n.getBajada() + n.getTemasInteresString()).contains("economia"));
		assertEquals(Arrays.asList("Suben los precios de los alimentos en el último mes"), names(ask(a -> notas.get("indice", 1, a, a))));   // only in its summary

		// Without a login these calls get 401.
		assertEquals(401, status(call(a -> notas.getByFavoritosUsuario("", 1, a, a))));
		assertEquals(401, status(call(a -> new PreferenciasProxy(ctx).getColumnistas(a, a))));

		// A wrong password is not an error answer: the value is null and no cookies are set.
		Answer wrong = call(a -> new UsuariosProxy(ctx).login("oyente@example.com", "otra", a, a));
		assertNull(wrong.value);
		assertTrue(wrong.cookies.isEmpty());
		UsuarioOyente taken = new UsuarioOyente(UUID.randomUUID(), "x", "Y", "Z");
		// The e-mail differs from a registered one only in case and still gets 409, so the check
		// ignores case.
		taken.setEMail("OYENTE@example.com");
		taken.setPassword("otra");
		assertEquals(409, status(call(a -> new UsuariosProxy(ctx).post(taken, a, a))));
	}
}
