/*
 * Keeps the static list of login providers and the signed-in listener, who is stored in private
 * shared preferences. initializeProviders must run before any handle method or
 * bindButtonListeners, because those loop over sProviders, which is null until then. After a
 * login, providers write the user through persistUsuario. isUserLogged and
 * getAuthenticationCookieMap read that user back, and clearUsuario overwrites every key, so the
 * stored id becomes UUIDHelper.EmptyUUID.
 */
package ar.com.tellevex.radiolibertad.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.model.UsuarioOyente;
import ar.com.tellevex.radiolibertad.util.UUIDHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AuthManager {

    private static final String USUARIO_ID = "UsuarioId";
    private static final String USUARIO_USERNAME = "UsuarioUsername";
    private static final String USUARIO_APELLIDO = "UsuarioApellido";
    private static final String USUARIO_NOMBRE = "UsuarioNombre";
    private static final String USUARIO_IMAGEN_URI = "UsuarioImagenUri";
    private static final String USUARIO_IMAGEN_THUMBNAIL_URI = "UsuarioImagenThumbnailUri";
    private static final String USUARIO_MAIL = "UsuarioMail";
    private static final String USUARIO_TELEFONO = "UsuarioTelefono";
    private static final String AUTH_COOKIE = "AuthCookie";
    public static final String SHARED_PREFERENCES_NAME = "AuthSharedPreferences";
    /**
     * Replaced, not appended to, on each initializeProviders call; providers keep the order in
     * which they were passed.
     */
    private static List<AuthProvider> sProviders;

    public static void initializeProviders(Context context, AuthEventListener authEventListener, AuthProvider... providers) {
        sProviders = new ArrayList<>();
        for (AuthProvider authProvider : providers) {
            // Each provider gets the context and listener before it is listed, so later dispatch
            // reaches only initialized providers.
            authProvider.initialize(context, authEventListener);
            sProviders.add(authProvider);
        }
    }

    public static void handleOnActivityResult(int requestCode, int responseCode, Intent intent) {
        for (AuthProvider authProvider : sProviders) {
            // Every provider sees every result; each one's handleOnActivityResult keeps only its
            // own request code.
            authProvider.handleOnActivityResult(requestCode, responseCode, intent);
        }
    }

    public static void handleOnActivityStart() {
        for (AuthProvider authProvider : sProviders) {
            authProvider.onActivityStart();
        }
    }

    public static void handleOnActivityStop() {
        for (AuthProvider authProvider : sProviders) {
            authProvider.onActivityStop();
        }
    }

    public static void bindButtonListeners() {
        for (AuthProvider authProvider : sProviders) {
            authProvider.bindButtonListener();
        }
    }

    public static boolean isUserLogged(Context context) {
        // The stored id is checked through UUIDHelper.isEmpty; with nothing stored, or after
        // clearUsuario, the id read back is UUIDHelper.EmptyUUID.
        return !UUIDHelper.isEmpty(AuthManager.retrieveUsuario(context).getId());
    }

    public static void persistUsuario(UsuarioOyente usuarioOyente, Map<String, String> cookies, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // The user's id must be non-null here, since toString is called on it.
        editor.putString(USUARIO_ID, usuarioOyente.getId().toString());
        editor.putString(USUARIO_USERNAME, usuarioOyente.getUsername());
        editor.putString(USUARIO_APELLIDO, usuarioOyente.getApellido());
        editor.putString(USUARIO_NOMBRE, usuarioOyente.getNombre());
        editor.putString(USUARIO_IMAGEN_URI, usuarioOyente.getImagenUri());
        editor.putString(USUARIO_IMAGEN_THUMBNAIL_URI, usuarioOyente.getImagenThumbnailUri());
        editor.putString(USUARIO_MAIL, usuarioOyente.getEMail());
        editor.putString(USUARIO_TELEFONO, usuarioOyente.getTelefono());
        // Only the cookie named by the auth_cookie_name string resource is kept; if the map lacks
        // it, putString with null removes the key, and getAuthenticationCookieMap then reads its
        // default.
        editor.putString(AUTH_COOKIE, cookies.get(context.getString(R.string.auth_cookie_name)));
        // commit writes synchronously, so a retrieveUsuario right after this sees the new values.
        editor.commit();
    }

    public static UsuarioOyente retrieveUsuario(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // UUID.fromString throws IllegalArgumentException if the stored id is not a valid UUID
        // string.
        UUID id = UUID.fromString(sharedPreferences.getString(USUARIO_ID, UUIDHelper.EmptyUUID.toString()));
        String username = sharedPreferences.getString(USUARIO_USERNAME, "");
        String apellido = sharedPreferences.getString(USUARIO_APELLIDO, "");
        String nombre = sharedPreferences.getString(USUARIO_NOMBRE, "");
        String imagenUri = sharedPreferences.getString(USUARIO_IMAGEN_URI, "");
        String imagenThumbnailUri = sharedPreferences.getString(USUARIO_IMAGEN_THUMBNAIL_URI, "");
        String mail = sharedPreferences.getString(USUARIO_MAIL, "");
        String telefono = sharedPreferences.getString(USUARIO_TELEFONO, "");
        return new UsuarioOyente(id, username, apellido, nombre, imagenUri, imagenThumbnailUri, mail, telefono);
    }

    public static void clearUsuario(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // Keys are overwritten rather than removed; the id is read back the same way as for an
        // unset preference.
        editor.putString(USUARIO_ID, UUIDHelper.EmptyUUID.toString());
        editor.putString(USUARIO_USERNAME, "");
        editor.putString(USUARIO_APELLIDO, "");
        editor.putString(USUARIO_NOMBRE, "");
        editor.putString(USUARIO_IMAGEN_URI, "");
        editor.putString(USUARIO_IMAGEN_THUMBNAIL_URI, "");
        editor.putString(USUARIO_MAIL, "");
        editor.putString(USUARIO_TELEFONO, "");
        editor.putString(AUTH_COOKIE, "");
        editor.commit();
    }


    public static Map<String, String> getAuthenticationCookieMap(Context context) {
        // Returns null, not an empty map, when logged out, so callers must check for it.
        if (!isUserLogged(context)) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String authCookie = sharedPreferences.getString(AUTH_COOKIE, "");
        Map<String, String> cookiesMap = new HashMap<>();
        // Rebuilds a one-entry map keyed by the same resource name that persistUsuario read from.
        cookiesMap.put(context.getString(R.string.auth_cookie_name), authCookie);
        return cookiesMap;
    }
}
