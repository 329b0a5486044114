/*
 * A replacement, written for this project, of the radio station's web service, which can't be had here. It answers
 * on 127.0.0.1 every path that the app's proxies (proxy/*Proxy, util/UploadImageTask) build, with real logic over
 * the data file it loads (stubs/data/backend.json); accounts, auth cookies, follows, favourites, play counts, listener
 * sessions and uploaded images live in memory while it runs. It also serves the images the data names (stubs/media/),
 * each note's audio as a finite MP3 and the live stream as an endless one, both made of silent MPEG-1 Layer III frames.
 * Start: main(dataFile, port) or start(dataFile, port) (port 0 picks a free one), which returns the base URL for
 * ProxyHelper.Url.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Requests arrive in handle() on daemon threads from a cached pool. The JSON routes run in route()
 * while holding this instance's monitor, so the maps they read and change are used by one request
 * at a time. Live audio, note audio, media, uploads, the recovery page and stream URLs are
 * answered before that point and do not take the lock.
 */
public class BackendServer {
	/** The auth cookie's name; the app's R.string.auth_cookie_name holds the same value. */
	public static final String AUTH_COOKIE = "RadioAuth";
	/**
	 * Notes per page in page(): page 3 skips the first 20 matching notes and returns up to the
	 * next 10.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Sent as a note's ColumnistaId when that id names no columnist or featured person, that is
	 * when the note's author is its programme.
	 */
	private static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Format of FechaHora: local date and time to the second, with no zone or fraction.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Used for FechaString only when a note is two or more calendar days old; newer notes get HOY
	 * or AYER.
	 */
	private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/**
	 * Keys are the lower-cased IdentityProvider values; each value is the account field compared
	 * with IdentityProviderId. A provider not listed here makes the identity login answer JSON
	 * null.
	 */
	private static final Map<String, String> PROVIDER_FIELDS = Map.of("facebook", "FacebookId", "twitter", "TwitterId", "googleplus", "GooglePlusId");
	// MPEG-1 Layer III, 128 kbps, 44.1 kHz, joint stereo, no padding: 417 bytes, 1152 samples; a zero payload is silence
	private static final byte[] FRAME = new byte[417];
	/**
	 * Playing time of one frame, 1152 samples at 44100 Hz: 1,152,000,000,000 / 44100 = 26,122,448
	 * ns after integer division. live() uses it to pace frames.
	 */
	private static final long FRAME_NANOS = 1152L * 1_000_000_000L / 44100;
	/**
	 * Static page answered for both password-recovery paths, on GET only.
	 */
	private static final String RECOVER_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Recuperar contraseña</title></head>"
			+ "<body><h1>Recuperar contraseña</h1><p>Escribinos desde el e-mail de tu cuenta y te enviaremos una contraseña nueva.</p></body></html>";

	static {
		// Writes the four header bytes of the frame described above; the other 413 bytes stay
		// zero. This runs once, before any server exists.
		FRAME[0] = (byte) 0xFF; FRAME[1] = (byte) 0xFB; FRAME[2] = (byte) 0x90; FRAME[3] = (byte) 0x44;
	}

	/**
	 * The server made by the last start(); stop() and reproducciones() go through it, and stop()
	 * sets it back to null.
	 */
	private static BackendServer sRunning;
	/** The clock that picks the programme on air (tests move it); stop() puts back the system one. */
	private static Clock sClock = Clock.systemDefaultZone();

	/**
	 * Bound in the constructor; stop() halts it.
	 */
	private final HttpServer mHttp;
	/**
	 * Base URL ending in "/"; absolute() puts it in front of relative URIs.
	 */
	private final String mBase;
	private final File mMediaDir;
	/**
	 * Keys are lower-cased when loaded, so lookups with a lower-cased path segment ignore case.
	 */
	private final JsonObject mBanners = new JsonObject(), mStreamUrls = new JsonObject();
	/**
	 * Keyed by id(), the lower-cased Id. Insertion order is kept, so lists follow the data file's
	 * order. mColumnistasBase holds both columnists and featured people, told apart by Type.
	 * mNotas is filled only after sorting, so iterating it gives the newest note first.
	 */
	private final Map<String, JsonObject> mProgramas = new LinkedHashMap<>(), mColumnistasBase = new LinkedHashMap<>(),
			mTemas = new LinkedHashMap<>(), mNotas = new LinkedHashMap<>();   // notes newest first
	/**
	 * Date of each note as computed in the constructor, keyed by lower-cased note id; nota() and
	 * the sort both read it.
	 */
	private final Map<String, LocalDateTime> mFechas = new HashMap<>();
	private final Map<String, String> mTextos = new HashMap<>();          // note id -> normalised searchable text
	/**
	 * Accounts from the data file plus any created by POST api/usuarios. account() returns the
	 * first match in this order.
	 */
	private final List<Cuenta> mCuentas = new ArrayList<>();
	/**
	 * Auth token to account. Every login adds a token, and nothing here removes one, so earlier
	 * cookies stay valid.
	 */
	private final Map<String, Cuenta> mTokens = new HashMap<>();
	private final Map<String, byte[]> mUploads = new HashMap<>();
	/**
	 * Play count per lower-cased note id, read by reproducciones().
	 */
	private final Map<String, Integer> mReproducciones = new HashMap<>();
	private final Map<String, Long> mSesiones = new HashMap<>();          // listener session id -> last update
	/**
	 * Volatile so that stop(), called on another thread, ends the loops of live() that are already
	 * running.
	 */
	private volatile boolean mStopped;

	/**
	 * An account. datos is the JSON object as loaded or posted, Password included; usuario()
	 * leaves it out when answering.
	 */
	static class Cuenta {
		JsonObject datos;
		Set<String> sigue = new HashSet<>();       // followed columnists, featured people, programmes and topics
		/**
		 * Lower-cased ids of the account's favourite notes.
		 */
		Set<String> favoritas = new HashSet<>();

		Cuenta(JsonObject datos) { this.datos = datos; }
		/**
		 * The raw Id without lower-casing; loginById compares it ignoring case.
		 */
		String id() { return datos.get("Id").getAsString(); }
	}

	/**
	 * Thrown anywhere during handling to end the request with this HTTP code; handle() catches it
	 * and calls error(). The super call turns off suppression and the stack trace, because the
	 * exception only carries a status.
	 */
	static class Status extends RuntimeException {
		final int code;
		Status(int code) { super(null, null, false, false); this.code = code; }
	}

	/** One request: method, path segments (runs of slashes count as one), query and form params, body. */
	static class Call {
		/**
		 * Kept so routes can read cookies and headers and can set response headers.
		 */
		final HttpExchange ex;
		final String method;
		/**
		 * Split first and decoded after, so an encoded slash stays inside its segment. Empty
		 * segments are dropped: "/api//notas/" gives [api, notas].
		 */
		final String[] segs;
		/**
		 * Case-insensitive keys, so "idColumnista" also finds "IdColumnista".
		 */
		final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		/**
		 * The body is read in full up front, so form parsing and multipart parsing can both use
		 * it.
		 */
		final byte[] body;
		/**
		 * Values of the "*" segments from the last is() call.
		 */
		final List<String> args = new ArrayList<>();

		Call(HttpExchange ex) throws IOException {
			this.ex = ex;
			// Upper-cased so that is(), which compares the method exactly, matches whatever case
			// the client sent.
			method = ex.getRequestMethod().toUpperCase();
			segs = Arrays.stream(ex.getRequestURI().getRawPath().split("/")).filter(s -> !s.isEmpty()).map(BackendServer::decode).toArray(String[]::new);
			body = ex.getRequestBody().readAllBytes();
			// The query is parsed first, so a form field with the same name replaces the query
			// value.
			parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String s) {
			// Null means there is no query, which adds no params.
			if (s == null) return;
			for (String pair : s.split("&")) {
				// A pair with no '=' or starting with '=' is skipped. "a=" stores a as "", and
				// "x=a=b" stores x as "a=b".
				int i = pair.indexOf('=');
				if (i > 0) params.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
			}
		}

		/** Matches the method and the path, "*" matching any one segment, whose values go to args. */
		boolean is(String m, String pattern) {
			// The pattern uses single slashes and no leading slash, to match segs.
			String[] p = pattern.split("/");
			// Segment counts must be equal, so "api/notas" never matches a longer path.
			if (!m.equals(method) || p.length != segs.length) return false;
			// Cleared first so values from an earlier match attempt do not remain. A match that
			// fails partway can leave partial values, so args is only meaningful after true.
			args.clear();
			for (int i = 0; i < p.length; i++) {
				if (p[i].equals("*")) args.add(segs[i]);
				else if (!p[i].equalsIgnoreCase(segs[i])) return false;
			}
			// Literal segments matched ignoring case, so "api/Notas" matches "api/notas".
			return true;
		}

		String arg(int i) { return args.get(i); }
		/**
		 * A missing param gives "" and never null; callers test isEmpty().
		 */
		String param(String name) { String v = params.get(name); return v == null ? "" : v; }
	}

	public static void main(String[] args) throws IOException {
		// Prints the base URL. The port argument is optional and defaults to 0, a free port.
		System.out.println(start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0));
	}

	/**
	 * Synchronized with stop() so that starting and stopping do not interleave.
	 */
	public static synchronized String start(String dataFile, int port) throws IOException {
		sRunning = new BackendServer(new File(dataFile), port);
		return sRunning.mBase;
	}

	public static synchronized void stop() {
		if (sRunning != null) {
			// Set before the HTTP server stops so that live streams end on their next frame.
			sRunning.mStopped = true;
			sRunning.mHttp.stop(0);
			sRunning = null;
		}
		// The clock is reset even when no server is running.
		sClock = Clock.systemDefaultZone();
	}

	public static void setClock(Clock clock) {
		sClock = clock;
	}

	/** How many plays of the note were reported (PUT api/notas/reproduccion/<id>). */
	public static int reproducciones(String notaId) {
		// Locks the same monitor that route() runs under, so the count read does not overlap a PUT
		// being handled. The id is lower-cased to match the stored keys.
		synchronized (sRunning) {
			return sRunning.mReproducciones.getOrDefault(notaId.toLowerCase(), 0);
		}
	}

	/**
	 * Loads every collection before the HTTP server starts, so the first request already sees all
	 * the data.
	 */
	private BackendServer(File dataFile, int port) throws IOException {
		JsonObject data;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		// mediaDir is resolved relative to the folder that holds the data file.
		mMediaDir = new File(dataFile.getAbsoluteFile().getParentFile(), data.get("mediaDir").getAsString());
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("banners").entrySet()) mBanners.add(e.getKey().toLowerCase(), e.getValue());
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("streamUrls").entrySet()) mStreamUrls.add(e.getKey().toLowerCase(), e.getValue());
		for (JsonElement e : data.getAsJsonArray("programas")) {
			// Every conductor object of each programme is tagged with Type "Conductor" in place,
			// before the programme is stored.
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("Conductores")) c.getAsJsonObject().addProperty("Type", "Conductor");
			put(mProgramas, e, null);
		}
		for (JsonElement e : data.getAsJsonArray("columnistas")) put(mColumnistasBase, e, "Columnista");
		// Goes into the same map as the columnists; an Id that appears in both lists keeps the
		// featured-person entry, because it is put last.
		for (JsonElement e : data.getAsJsonArray("personasDestacadas")) put(mColumnistasBase, e, "PersonaDestacada");
		for (JsonElement e : data.getAsJsonArray("temasInteres")) put(mTemas, e, null);
		// Account objects are kept as parsed, and later changes to datos go into them.
		for (JsonElement e : data.getAsJsonArray("usuarios")) mCuentas.add(new Cuenta(e.getAsJsonObject()));

		// A note's date is "DiasAtras" days before today at "Hora"; today's notes are squeezed between midnight and now
		// (keeping their order), so that HOY and AYER always show
		LocalDateTime now = LocalDateTime.now(), midnight = LocalDate.now().atStartOfDay();
		List<JsonObject> notas = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("notas")) {
			JsonObject n = e.getAsJsonObject();
			int dias = n.get("DiasAtras").getAsInt();
			// Takes the calendar day DiasAtras days before today, at the time given by Hora.
			LocalDateTime fecha = midnight.minusDays(dias).with(LocalTime.parse(n.get("Hora").getAsString()));
			if (dias == 0) {
				// Scales the time of day by the share of today that has passed. With Hora 18:00
				// (64800 s) at noon (43200 s elapsed): 64800 × 43200 / 86400 = 32400 s, so 09:00.
				// Scaling keeps the notes' order and keeps them before now.
				fecha = midnight.plusSeconds(Duration.between(midnight, fecha).getSeconds() * Duration.between(midnight, now).getSeconds() / 86400);
			}
			mFechas.put(id(n), fecha);
			notas.add(n);
		}
		// Newest first. List.sort is stable, so notes with equal dates keep the file's order.
		notas.sort((a, b) -> mFechas.get(id(b)).compareTo(mFechas.get(id(a))));
		for (JsonObject n : notas) {
			mNotas.put(id(n), n);
			// Searchable text: title, subtitle with HTML tags replaced by spaces, and topic names,
			// all run through normalize(). page() looks for the filter as a substring of it.
			mTextos.put(id(n), normalize(str(n, "Titulo") + " " + str(n, "Bajada").replaceAll("<[^>]*>", " ") + " " + temas(n)));
		}

		// Binds to loopback only. A backlog of 0 means the system default.
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Daemon threads do not keep the JVM alive. A cached pool gives each long-running live
		// stream its own thread.
		mHttp.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
		// A single context takes every path; handle() does all the dispatching.
		mHttp.createContext("/", this::handle);
		mHttp.start();
		// The port is read after binding, so port 0 gives the port actually chosen.
		mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
	}

	/**
	 * Adds Type, when given, to the object itself and stores it under its lower-cased id.
	 */
	private static void put(Map<String, JsonObject> map, JsonElement e, String type) {
		JsonObject o = e.getAsJsonObject();
		if (type != null) o.addProperty("Type", type);
		map.put(id(o), o);
	}

	/**
	 * Every exchange ends in close(). Status codes and failures become short error bodies through
	 * error().
	 */
	private void handle(HttpExchange ex) {
		try {
			Call c = new Call(ex);
			// Checked first. live() keeps this thread until the client leaves or the server stops.
			if (c.is("GET", "stream/live.mp3")) {
				live(ex);
			} else if (c.is("GET", "media/*")) {
				File f = new File(mMediaDir, c.arg(0));
				// Requiring the file's own name to equal the decoded segment rejects a segment
				// holding a separator (such as ..%2Fbackend.json) and rejects folders.
				if (!f.isFile() || !f.getName().equals(c.arg(0))) throw new Status(404);
				send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
			} else if (c.is("GET", "uploads/*")) {
				byte[] image = mUploads.get(c.arg(0));
				if (image == null) throw new Status(404);
				send(ex, 200, type(c.arg(0)), image);
			} else if (c.is("GET", "audio/*") && c.arg(0).endsWith(".mp3")) {
				// Strips ".mp3" to get the note id; an unknown id gives 404 from find(). An audio
				// path without ".mp3" falls through to route(), which answers 404.
				audio(ex, find(mNotas, c.arg(0).substring(0, c.arg(0).length() - 4)).get("AudioSegundos").getAsInt());
			} else if (c.is("GET", "Usuarios/RecuperarPassword") || c.is("GET", "Usuarios/ForgotPassword")) {
				send(ex, 200, "text/html; charset=utf-8", RECOVER_PAGE.getBytes(StandardCharsets.UTF_8));
			} else if (c.is("GET", "api/config/streamUrl/*")) {
				JsonElement url = mStreamUrls.get(c.arg(0).toLowerCase());
				if (url == null) throw new Status(404);
				// Answered as plain text, made absolute when relative.
				send(ex, 200, "text/plain; charset=utf-8", absolute(url.getAsString()).getBytes(StandardCharsets.UTF_8));
			} else {
				JsonElement answer;
				// Only building the answer happens under the lock; the JSON is serialised after it
				// is released.
				synchronized (this) {
					answer = route(c);
				}
				if (answer == null) {
					// A length of -1 sends 200 with no body.
					ex.sendResponseHeaders(200, -1);
				} else {
					// deepCopy is needed because withBase() rewrites Uri members in place and
					// answers are often stored objects (from find(), actual() or list()); without
					// the copy the stored data would gain the base prefix, and gain it again on
					// every answer.
					send(ex, 200, "application/json; charset=utf-8", withBase(answer.deepCopy()).toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Status s) {
			// A Status becomes its own code.
			error(ex, s.code);
		} catch (Exception e) {
			// IOExceptions, such as a client hanging up, are not printed; other exceptions are.
			// Both get 500.
			if (!(e instanceof IOException)) e.printStackTrace();
			error(ex, 500);
		} finally {
			ex.close();
		}
	}

	/** Answers a JSON element, or null for an empty 200 (the proxies' Void calls). */
	private JsonElement route(Call c) {
		// programmes
		if (c.is("GET", "api/programas/current")) return actual();
		// Stores the current time for the session id in the path and answers the programme on air,
		// as current does.
		if (c.is("PUT", "api/programas/updateReproduccion/*")) {
			mSesiones.put(c.arg(0), System.currentTimeMillis());
			return actual();
		}
		// Only programmes whose EsEspecial is true.
		if (c.is("GET", "api/programas/especiales")) return list(mProgramas.values(), p -> p.get("EsEspecial").getAsBoolean());

		// notes
		if (c.is("GET", "api/notas")) return page(c, n -> true);
		if (c.is("GET", "api/notas/getbycolumnista")) {
			// find() gives 404 for an unknown columnist id instead of an empty page.
			String id = id(find(mColumnistasBase, c.param("idColumnista")));
			return page(c, n -> id.equals(str(n, "ColumnistaId")));
		}
		if (c.is("GET", "api/notas/getbyprograma")) {
			String id = id(find(mProgramas, c.param("idPrograma")));
			return page(c, n -> id.equals(str(n, "ProgramaId")));
		}
		// cuenta() gives 401 without a valid cookie; the page holds notes that sigue() says the
		// account follows.
		if (c.is("GET", "api/notas/usuario/preferencias")) {
			Cuenta cuenta = cuenta(c);
			return page(c, n -> sigue(cuenta, n));
		}
		if (c.is("GET", "api/notas/usuario/favoritos")) {
			Cuenta cuenta = cuenta(c);
			return page(c, n -> cuenta.favoritas.contains(id(n)));
		}
		// One note in the same shape as the entries of a page.
		if (c.is("GET", "api/notas/nota/*")) return nota(find(mNotas, c.arg(0)));
		if (c.is("GET", "api/notas/favorito/*")) {
			Cuenta cuenta = cuenta(c);
			return new JsonPrimitive(cuenta.favoritas.contains(id(find(mNotas, c.arg(0)))));
		}
		if (c.is("PUT", "api/notas/reproduccion/*")) {
			// Needs no login; an unknown note gives 404. The null answer means an empty 200.
			mReproducciones.merge(id(find(mNotas, c.arg(0))), 1, Integer::sum);
			return null;
		}

		// columnists and featured people
		if (c.is("GET", "api/columnistasBase/columnistas")) return list(mColumnistasBase.values(), p -> is(p, "Columnista"));
		if (c.is("GET", "api/columnistasBase/personasDestacadas")) return list(mColumnistasBase.values(), p -> is(p, "PersonaDestacada"));
		if (c.is("GET", "api/columnistasBase/*")) return find(mColumnistasBase, c.arg(0));

		// topics and banners
		if (c.is("GET", "api/temasinteres")) return list(mTemas.values(), t -> true);
		if (c.is("GET", "api/banners/*")) {
			JsonElement banners = mBanners.get(c.arg(0).toLowerCase());
			// An unknown banner section gives an empty array, not 404.
			return banners == null ? new JsonArray() : banners;
		}

		// the logged user's preferences
		if (c.segs.length > 1 && c.segs[1].equalsIgnoreCase("preferencias")) return preferencias(c, cuenta(c));

		// accounts
		if (c.is("POST", "api/usuarios")) {
			// The body is JSON; if it is not a JSON object, the exception becomes 500.
			JsonObject datos = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
			String email = str(datos, "EMail");
			// An e-mail already used by any account, compared ignoring case, gives 409. An empty
			// e-mail skips this check.
			if (!email.isEmpty() && mCuentas.stream().anyMatch(u -> email.equalsIgnoreCase(str(u.datos, "EMail")))) throw new Status(409);
			datos.remove("mPassword");
			// Every new account gets a random Id, and the new account is logged in at once.
			datos.addProperty("Id", UUID.randomUUID().toString());
			if (str(datos, "Username").isEmpty()) datos.addProperty("Username", email);
			Cuenta cuenta = new Cuenta(datos);
			mCuentas.add(cuenta);
			return login(c, cuenta);
		}
		if (c.is("POST", "api/usuarios/identity")) {
			// The provider name is lower-cased before lookup. An unknown provider or an empty
			// provider id answers JSON null without a cookie.
			String field = PROVIDER_FIELDS.get(c.param("IdentityProvider").toLowerCase());
			String id = c.param("IdentityProviderId");
			return login(c, field == null || id.isEmpty() ? null : account(u -> id.equals(str(u.datos, field))));
		}
		if (c.is("POST", "api/usuarios/login")) {
			String email = c.param("EMail"), password = c.param("Password");
			// An empty password never logs in. The e-mail is compared ignoring case, the password
			// exactly.
			return login(c, password.isEmpty() ? null : account(u -> email.equalsIgnoreCase(str(u.datos, "EMail")) && password.equals(str(u.datos, "Password"))));
		}
		if (c.is("POST", "api/usuarios/loginById")) {
			// Unlike the other logins, an unknown id gives 404 rather than JSON null.
			Cuenta cuenta = account(u -> u.id().equalsIgnoreCase(c.param("id")));
			if (cuenta == null) throw new Status(404);
			return login(c, cuenta);
		}
		if (c.is("PUT", "api/usuarios/addnota/*")) {
			// Sets make adding twice or removing a missing id harmless; an unknown note still
			// gives 404.
			cuenta(c).favoritas.add(id(find(mNotas, c.arg(0))));
			return null;
		}
		if (c.is("PUT", "api/usuarios/removenota/*")) {
			cuenta(c).favoritas.remove(id(find(mNotas, c.arg(0))));
			return null;
		}
		if (c.is("PUT", "api/usuarios/updateusuario")) {
			JsonObject datos = cuenta(c).datos;
			// Both fields are overwritten; a missing param stores "".
			datos.addProperty("EMail", c.param("email"));
			datos.addProperty("Telefono", c.param("telefono"));
			return null;
		}
		if (c.is("PUT", "api/usuarios/saveImagen")) {
			Cuenta cuenta = cuenta(c);
			// Takes the multipart field "imagen"; if it is missing or the body is not multipart,
			// the answer is 400.
			byte[] image = part(c.body, c.ex.getRequestHeaders().getFirst("Content-Type"), "imagen");
			if (image == null) throw new Status(400);
			// Bytes starting with 0x89 'P', the PNG signature, get ".png" and anything else
			// ".jpg"; type() picks the Content-Type from this name when the image is served.
			String name = UUID.randomUUID() + (image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P' ? ".png" : ".jpg");
			mUploads.put(name, image);
			// Stored relative; withBase() makes them absolute in answers.
			cuenta.datos.addProperty("ImagenUri", "uploads/" + name);
			cuenta.datos.addProperty("ImagenThumbnailUri", "uploads/" + name);
			return usuario(cuenta);
		}
		throw new Status(404);
	}

	private JsonElement preferencias(Call c, Cuenta cuenta) {
		// Follow checks answer a JSON boolean; an unknown id gives 404.
		if (c.is("GET", "api/preferencias/columnistaBase/sigue/*")) return new JsonPrimitive(cuenta.sigue.contains(id(find(mColumnistasBase, c.arg(0)))));
		if (c.is("GET", "api/preferencias/programas/sigue/*")) return new JsonPrimitive(cuenta.sigue.contains(id(find(mProgramas, c.arg(0)))));
		if (c.is("GET", "api/preferencias/nota/*")) return new JsonPrimitive(sigue(cuenta, find(mNotas, c.arg(0))));
		// Map.of has no fixed iteration order, but the patterns are all different, so the order
		// does not change the result. PUT adds the lower-cased id and DELETE removes it.
		Map<String, Map<String, JsonObject>> kinds = Map.of("columnistabase", mColumnistasBase, "programas", mProgramas, "temainteres", mTemas);
		for (Map.Entry<String, Map<String, JsonObject>> kind : kinds.entrySet()) {
			if (c.is("PUT", "api/preferencias/" + kind.getKey() + "/*")) {
				cuenta.sigue.add(id(find(kind.getValue(), c.arg(0))));
				return null;
			}
			if (c.is("DELETE", "api/preferencias/" + kind.getKey() + "/*")) {
				cuenta.sigue.remove(id(find(kind.getValue(), c.arg(0))));
				return null;
			}
		}
		// Followed lists keep the data file's order and filter on the account's sigue set.
		if (c.is("GET", "api/preferencias/columnistas")) return list(mColumnistasBase.values(), p -> is(p, "Columnista") && cuenta.sigue.contains(id(p)));
		if (c.is("GET", "api/preferencias/personasDestacadas")) return list(mColumnistasBase.values(), p -> is(p, "PersonaDestacada") && cuenta.sigue.contains(id(p)));
		if (c.is("GET", "api/preferencias/programas")) return list(mProgramas.values(), p -> cuenta.sigue.contains(id(p)));
		if (c.is("GET", "api/preferencias/temasinteres")) return list(mTemas.values(), t -> cuenta.sigue.contains(id(t)));
		// The "available" lists are the complements: items of the kind that the account does not
		// follow.
		if (c.is("GET", "api/preferencias/columnistas/available")) return list(mColumnistasBase.values(), p -> is(p, "Columnista") && !cuenta.sigue.contains(id(p)));
		if (c.is("GET", "api/preferencias/personasDestacadas/available")) return list(mColumnistasBase.values(), p -> is(p, "PersonaDestacada") && !cuenta.sigue.contains(id(p)));
		// the only screen that lists available programmes is the special programmes one
		if (c.is("GET", "api/preferencias/programas/available")) return list(mProgramas.values(), p -> p.get("EsEspecial").getAsBoolean() && !cuenta.sigue.contains(id(p)));
		// Topics use "disponibles" where the other kinds use "available".
		if (c.is("GET", "api/preferencias/temasinteres/disponibles")) return list(mTemas.values(), t -> !cuenta.sigue.contains(id(t)));
		throw new Status(404);
	}

	/** The programme whose weekly slot (DiaSemana 0 = Sunday, HoraInicio..HoraFin inclusive) holds now, or null. */
	private JsonElement actual() {
		// Reads sClock, so tests can pick the programme on air; nota() uses the system clock
		// instead.
		LocalDateTime now = LocalDateTime.now(sClock);
		// getValue() runs from Monday = 1 to Sunday = 7, so % 7 turns Sunday into 0 to match
		// DiaSemana.
		int dia = now.getDayOfWeek().getValue() % 7;
		// Fixed-width HH:mm:ss strings compare in time order as text.
		String hora = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		for (JsonObject p : mProgramas.values()) {
			for (JsonElement e : p.getAsJsonArray("Horarios")) {
				JsonObject h = e.getAsJsonObject();
				// substring(11) keeps the time part after "yyyy-MM-ddT" of HoraInicio and HoraFin.
				// Both ends are inclusive, and the first match in file order wins when slots
				// overlap.
				if (h.get("DiaSemana").getAsInt() == dia && hora.compareTo(str(h, "HoraInicio").substring(11)) >= 0
						&& hora.compareTo(str(h, "HoraFin").substring(11)) <= 0) return p;
			}
		}
		// Serialised as the body "null".
		return JsonNull.INSTANCE;
	}

	/** One page ("page", 1-based) of the notes, newest first, that pass the test and the "filter". */
	private JsonArray page(Call c, Predicate<JsonObject> test) {
		// An empty filter matches every note, because every string contains "".
		String filter = normalize(c.param("filter").trim());
		// A missing page means 1 and values below 1 become 1; text that is not a number throws and
		// gives 500.
		int page = c.param("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(c.param("page")));
		JsonArray answer = new JsonArray();
		int skip = (page - 1) * PAGE_SIZE;
		for (JsonObject n : mNotas.values()) {
			if (answer.size() == PAGE_SIZE) break;
			// skip goes down only for notes that pass both tests. For page 2, skip starts at 10,
			// so the 11th matching note is the first one added.
			if (test.test(n) && mTextos.get(id(n)).contains(filter) && skip-- <= 0) answer.add(nota(n));
		}
		return answer;
	}

	private JsonObject nota(JsonObject n) {
		// The author is looked up by the note's raw ColumnistaId; when none is found, the
		// programme stands as author.
		JsonObject autor = mColumnistasBase.get(str(n, "ColumnistaId")), programa = mProgramas.get(str(n, "ProgramaId"));
		LocalDateTime fecha = mFechas.get(id(n));
		// Counts calendar days, not 24-hour spans, so a note from 23:00 yesterday shows AYER.
		long dias = Duration.between(fecha.toLocalDate().atStartOfDay(), LocalDate.now().atStartOfDay()).toDays();
		int segundos = n.get("AudioSegundos").getAsInt();
		JsonObject o = new JsonObject();
		o.addProperty("Id", id(n));
		o.addProperty("FechaHora", fecha.format(DATE));
		o.addProperty("FechaString", dias == 0 ? "HOY" : dias == 1 ? "AYER" : fecha.format(FECHA));
		o.addProperty("Titulo", str(n, "Titulo"));
		o.addProperty("Bajada", str(n, "Bajada"));
		// "Nombre Apellido" of the columnist or featured person, otherwise the programme's Nombre.
		o.addProperty("AutorNotaNombreAutor", autor != null ? str(autor, "Nombre") + " " + str(autor, "Apellido") : str(programa, "Nombre"));
		o.add("AutorImagenThumbnailUri", (autor != null ? autor : programa).get("ImagenThumbnailUri"));
		o.add("ImagenUri", n.get("ImagenUri"));
		o.add("ImagenThumbnailUri", n.get("ImagenThumbnailUri"));
		o.addProperty("TemasInteresString", temas(n));
		o.addProperty("AudioUri", "audio/" + id(n) + ".mp3");
		// Minutes and seconds: 125 s gives "02:05".
		o.addProperty("AudioDurationString", String.format("%02d:%02d", segundos / 60, segundos % 60));
		o.addProperty("ColumnistaId", autor != null ? id(autor) : EMPTY_ID);
		o.addProperty("ProgramaId", id(programa));
		o.addProperty("FriendlyUrl", str(n, "FriendlyUrl"));
		return o;
	}

	private String temas(JsonObject n) {
		List<String> nombres = new ArrayList<>();
		// Topic names in the order the note lists its topic ids, joined with ", ".
		for (JsonElement t : n.getAsJsonArray("TemasInteres")) nombres.add(str(mTemas.get(t.getAsString()), "Nombre"));
		return String.join(", ", nombres);
	}

	/** True when the account follows the note's columnist or featured person, its programme or one of its topics. */
	private static boolean sigue(Cuenta cuenta, JsonObject n) {
		// Compares the note's raw ids with the set, which holds lower-cased ids.
		if (cuenta.sigue.contains(str(n, "ColumnistaId")) || cuenta.sigue.contains(str(n, "ProgramaId"))) return true;
		for (JsonElement t : n.getAsJsonArray("TemasInteres")) if (cuenta.sigue.contains(t.getAsString())) return true;
		return false;
	}

	/** The account with a new auth cookie set on the answer, or null (JSON null, no cookie) when there is none. */
	private JsonElement login(Call c, Cuenta cuenta) {
		if (cuenta == null) return JsonNull.INSTANCE;
		// A random 32-character hex token; each login makes a new one.
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, cuenta);
		c.ex.getResponseHeaders().add("Set-Cookie", AUTH_COOKIE + "=" + token + "; Path=/; HttpOnly");
		return usuario(cuenta);
	}

	private static JsonObject usuario(Cuenta cuenta) {
		// A copy, so removing Password does not touch the stored account.
		JsonObject o = cuenta.datos.deepCopy();
		o.remove("Password");
		return o;
	}

	private Cuenta account(Predicate<Cuenta> test) {
		return mCuentas.stream().filter(test).findFirst().orElse(null);
	}

	/** The account of the request's auth cookie; 401 without a valid one. */
	private Cuenta cuenta(Call c) {
		// Reads each name=value pair of the Cookie header. The name must match exactly; the first
		// known token wins, and unknown tokens are passed over.
		String header = c.ex.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String cookie : header.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(AUTH_COOKIE) && mTokens.containsKey(kv[1])) return mTokens.get(kv[1]);
			}
		}
		throw new Status(401);
	}

	private static JsonObject find(Map<String, JsonObject> map, String id) {
		// The id is lower-cased to match the keys; an unknown id gives 404.
		JsonObject o = map.get(id.toLowerCase());
		if (o == null) throw new Status(404);
		return o;
	}

	private static JsonArray list(Collection<JsonObject> items, Predicate<JsonObject> test) {
		JsonArray a = new JsonArray();
		items.stream().filter(test).forEach(a::add);
		return a;
	}

	private static boolean is(JsonObject person, String type) { return type.equals(str(person, "Type")); }
	private static String id(JsonObject o) { return str(o, "Id").toLowerCase(); }

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		// A missing member or JSON null gives ""; numbers and booleans come back as text.
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String normalize(String s) {
		// Decomposes accented letters and drops the marks, then lower-cases: "Canción" becomes
		// "cancion".
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/**
	 * URLDecoder also turns '+' into a space.
	 */
	private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	/**
	 * Empty values and values starting with "http" stay as they are; "media/a.jpg" becomes the
	 * base URL plus "media/a.jpg".
	 */
	private String absolute(String uri) { return uri.isEmpty() || uri.startsWith("http") ? uri : mBase + uri; }

	/** Puts the base URL before every relative "...Uri" member. */
	private JsonElement withBase(JsonElement e) {
		// Works in place and recurses through arrays and objects. Only primitive values of members
		// whose names end in "Uri" are rewritten; a JSON null stays null.
		if (e.isJsonArray()) for (JsonElement item : e.getAsJsonArray()) withBase(item);
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				if (m.getKey().endsWith("Uri") && m.getValue().isJsonPrimitive()) m.setValue(new JsonPrimitive(absolute(m.getValue().getAsString())));
				else withBase(m.getValue());
			}
		}
		return e;
	}

	/** The bytes of the multipart/form-data field, or null. */
	private static byte[] part(byte[] body, String contentType, String field) {
		if (contentType == null || !contentType.contains("boundary=")) return null;
		// Takes the boundary from Content-Type, quoted or not. The delimiter starts with CRLF,
		// because each part's data ends just before "\r\n--boundary".
		byte[] boundary = ("\r\n--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter may sit at the very start of the body without a CRLF, so it is
		// searched for without its first two bytes.
		int i = indexOf(body, Arrays.copyOfRange(boundary, 2, boundary.length), 0);
		while (i >= 0) {
			// The part's headers end at the first blank line; its data starts four bytes later.
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), i);
			int next = data < 0 ? -1 : indexOf(body, boundary, data + 4);
			if (next < 0) return null;
			// When the header block names the field, the answer is the bytes between the blank
			// line and the next delimiter.
			if (new String(body, i, data - i, StandardCharsets.ISO_8859_1).contains("name=\"" + field + "\"")) return Arrays.copyOfRange(body, data + 4, next);
			// Skips the CRLF, so i points at the next part's "--boundary".
			i = next + 2;
		}
		return null;
	}

	/**
	 * Plain search; gives -1 when b is not found or is longer than what is left of a.
	 */
	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		// An unknown extension is served as JPEG.
		return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	/** An error status with its code as a short body: Volley's HurlStack fails on an error answer without one. */
	private static void error(HttpExchange ex, int status) {
		// The body is the code as text, such as "404". IOExceptions are ignored, because the
		// client may be gone or the headers may already be sent.
		try { send(ex, status, "text/plain; charset=utf-8", String.valueOf(status).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// An empty body uses -1, no body, because a length of 0 would mean chunked in HttpServer.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A finite MP3 of silent frames lasting about the note's seconds, with a Content-Length and byte ranges. */
	private static void audio(HttpExchange ex, int seconds) throws IOException {
		// Whole frames only: 60 s gives 60 × 44100 / 1152 = 2296 frames, × 417 = 957,432 bytes.
		// Zero seconds gives 0 bytes, which ends in 416.
		long total = seconds * 44100L / 1152 * FRAME.length, from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only the start offset of "bytes=N-" is read; any end given is ignored, so the answer
		// always runs to the end. A start that is not a number gives 500.
		if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) from = Long.parseLong(range.substring(6, range.indexOf('-')));
		if (from >= total) throw new Status(416);
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		// A start offset gives 206 with a Content-Range; otherwise 200 with the whole length.
		if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (total - 1) + "/" + total);
		ex.sendResponseHeaders(from > 0 ? 206 : 200, total - from);
		try (OutputStream os = ex.getResponseBody()) {
			for (long p = from; p < total; ) {
				// Resumes partway through a frame: from 1000, the offset is 1000 % 417 = 166, so
				// 251 bytes are written to reach 1251, and whole frames follow.
				int offset = (int) (p % FRAME.length);
				os.write(FRAME, offset, FRAME.length - offset);
				p += FRAME.length - offset;
			}
		}
	}

	/** The live stream: chunked, no Xing/Info header; two seconds at once, then frames at real-time pace until the client closes. */
	private void live(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		// A length of 0 makes the response chunked, with no end.
		ex.sendResponseHeaders(200, 0);
		OutputStream os = ex.getResponseBody();
		// Starting the clock two seconds in the past sends about 76 frames (2 s / 26.1 ms) without
		// waiting; after that, frame n waits until start + n × FRAME_NANOS.
		long start = System.nanoTime() - 2_000_000_000L;
		// When the client closes, a write throws; handle() catches that and closes the exchange.
		for (long n = 0; !mStopped; n++) {
			os.write(FRAME);
			os.flush();
			long wait = start + n * FRAME_NANOS - System.nanoTime();
			if (wait > 0) {
				try {
					// The wait is split into milliseconds and leftover nanoseconds; an interrupt
					// ends the stream.
					Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
