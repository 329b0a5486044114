/*
 * Reads and updates notes under "api/notas/" through queued Volley requests parsed by Gson. The
 * listing calls send a trimmed text filter and a page number as parameters, and some add a
 * columnist or program id. The calls tied to the user (favourites, preferences, play count,
 * favourite check) add the authentication cookie headers from AuthManager, taken from the
 * inherited mContext each time a request is built.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.Nota;
import ar.com.tellevex.radiolibertad.proxy.request.GsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NotasProxy extends ProxyBase
{
    public NotasProxy(Context context)
    {
        super(context);
	}

    @Override
    protected String getBaseUrl() { return "api/notas/"; }

    /**
     * The filter must be non-null because trim is called on it; only surrounding spaces are
     * removed, so "  rock " is sent as "rock".
     */
    public void get(String filter, int page, Response.Listener<List<Nota>> listener, Response.ErrorListener errorListener)
    {
        Type listType = new TypeToken<List<Nota>>(){}.getType();
        Map<String, String> params = new HashMap<>();
        params.put("filter", filter.trim());
        // The page number is sent as decimal text, e.g. 2 becomes "2"; no range is checked here.
        params.put("page", String.valueOf(page));
        GsonRequest<List<Nota>> request = new GsonRequest<>(listType, Request.Method.GET, ProxyHelper.createServiceUrl(this), params, listener, errorListener);

        enqueueRequest(request);
	}

    public void getByColumnista(String filter, int page, UUID idColumnista, Response.Listener<List<Nota>> listener, Response.ErrorListener errorListener)
    {
        Type listType = new TypeToken<List<Nota>>(){}.getType();
        Map<String, String> params = new HashMap<>();
        // The UUID goes out in its standard hyphenated text form.
        params.put("idColumnista", idColumnista.toString());
        params.put("page", String.valueOf(page));
        params.put("filter", filter.trim());
        GsonRequest<List<Nota>> request = new GsonRequest<>(listType, Request.Method.GET, ProxyHelper.createServiceUrl(this, "getbycolumnista"), params, listener, errorListener);

        enqueueRequest(request);
    }

    public void getByPrograma(String filter, int page, UUID idPrograma, Response.Listener<List<Nota>> listener, Response.ErrorListener errorListener)
    {
        Type listType = new TypeToken<List<Nota>>(){}.getType();
        Map<String, String> params = new HashMap<>();
        params.put("idPrograma", idPrograma.toString());
        params.put("page", String.valueOf(page));
        params.put("filter", filter.trim());
        GsonRequest<List<Nota>> request = new GsonRequest<>(listType, Request.Method.GET, ProxyHelper.createServiceUrl(this, "getbyprograma"), params, listener, errorListener);

        enqueueRequest(request);
    }

    /**
     * A PUT with no parameters and a Void body type; it relies on the cookie headers so the server
     * can tie the play to the user.
     */
    public void putReproduccion(UUID idNota, Response.Listener<Void> listener, Response.ErrorListener errorListener)
    {
        Map<String, String> headers = AuthManager.getAuthenticationCookieMap(mContext);
        // The null argument fills the params slot of the six-argument GsonRequest constructor, so
        // only headers are sent.
        GsonRequest<Void> request = new GsonRequest<>(Void.class, Request.Method.PUT, ProxyHelper.createServiceUrl(this, String.format("reproduccion/%1$s", idNota)), null, headers, listener, errorListener);

        enqueueRequest(request);
    }

    /**
     * Same paging and filter as get, but sent to "usuario/preferencias" with auth headers so the
     * server picks the user's own preferences.
     */
    public void getByPreferenciasUsuario(String filter, int page, Response.Listener<List<Nota>> listener, Response.ErrorListener errorListener)
    {
        Map<String, String> headers = AuthManager.getAuthenticationCookieMap(mContext);
        Type listType = new TypeToken<List<Nota>>(){}.getType();
        Map<String, String> params = new HashMap<>();
        params.put("filter", filter.trim());
        params.put("page", String.valueOf(page));
        GsonRequest<List<Nota>> request = new GsonRequest<>(listType, Request.Method.GET, ProxyHelper.createServiceUrl(this, "usuario/preferencias"), params, headers, listener, errorListener);

        enqueueRequest(request);
    }

    /**
     * Same paging and filter as get, sent to "usuario/favoritos" with auth headers.
     */
    public void getByFavoritosUsuario(String filter, int page, Response.Listener<List<Nota>> listener, Response.ErrorListener errorListener)
    {
        Map<String, String> headers = AuthManager.getAuthenticationCookieMap(mContext);
        Type listType = new TypeToken<List<Nota>>(){}.getType();
        Map<String, String> params = new HashMap<>();
        params.put("filter", filter.trim());
        params.put("page", String.valueOf(page));
        GsonRequest<List<Nota>> request = new GsonRequest<>(listType, Request.Method.GET, ProxyHelper.createServiceUrl(this, "usuario/favoritos"), params, headers, listener, errorListener);

        enqueueRequest(request);
    }

    /**
     * A single note by id under "nota/<uuid>", sent without auth headers.
     */
    public void getById(UUID idNota, Response.Listener<Nota> listener, Response.ErrorListener errorListener)
    {
        Type responseType = new TypeToken<Nota>(){}.getType();
        GsonRequest<Nota> request = new GsonRequest<>(responseType, Request.Method.GET, ProxyHelper.createServiceUrl(this, String.format("nota/%1$s", idNota)), listener, errorListener);

        enqueueRequest(request);
    }

    /**
     * Gson parses the body as a Boolean that tells whether the note is among the signed-in user's
     * favourites.
     */
    public void esFavorito(UUID idNota, Response.Listener<Boolean> listener, Response.ErrorListener errorListener)
    {
        Map<String, String> headers = AuthManager.getAuthenticationCookieMap(mContext);
        GsonRequest<Boolean> request = new GsonRequest<>(Boolean.class, Request.Method.GET, ProxyHelper.createServiceUrl(this, String.format("favorito/%1$s", idNota)), null, headers, listener, errorListener);

        enqueueRequest(request);
    }
}
