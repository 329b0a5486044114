/*
 * Wraps the preference endpoints under api/preferencias/ in Volley requests. Each method builds a
 * path with ProxyHelper.createServiceUrl, reads the authentication cookie map from AuthManager at
 * call time, and passes a GsonRequest to the shared queue through ProxyBase.enqueueRequest. The
 * methods return nothing; results arrive later on the given Listener, or on the ErrorListener.
 * Three request shapes recur: GET checks that decode a Boolean, PUT/DELETE pairs that add or
 * remove an item by UUID and decode Void, and GET lists whose element type is kept through a Gson
 * TypeToken. The class holds no state beyond the inherited context and queue.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.Columnista;
import ar.com.tellevex.radiolibertad.model.PersonaDestacada;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.model.TemaInteres;
import ar.com.tellevex.radiolibertad.proxy.request.GsonRequest;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PreferenciasProxy extends ProxyBase {
	/**
	 * The context lets ProxyBase create the shared queue on first use, and the same context is
	 * read again on each call to look up cookies.
	 */
	public PreferenciasProxy(Context context) {
		super(context);
	}
	
	/**
	 * Sends a GET to columnistaBase/sigue/{id} under the base path and decodes the reply as a
	 * Boolean. String.format writes the UUID in its standard hyphenated form, and a null id would
	 * appear as the text null in the path.
	 */
	public void sigueColumnistaBase(UUID colBaseId, Listener<Boolean> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Boolean>(Boolean.class, Request.Method.GET, ProxyHelper.createServiceUrl(this, String.format("columnistaBase/sigue/%1$s", colBaseId)), null, cookies, listener, errorListener));
	}
	/**
	 * Same Boolean check as above, on the programas/sigue/{id} path.
	 */
	public void siguePrograma(UUID progId, Listener<Boolean> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Boolean>(Boolean.class, Request.Method.GET, ProxyHelper.createServiceUrl(this, String.format("programas/sigue/%1$s", progId)), null, cookies, listener, errorListener));
	}
	
	/**
	 * PUT here and DELETE in quitarColumnistaBase target the same columnistaBase/{id} path, and
	 * only the HTTP verb separates adding from removing. A change to one path must be matched in
	 * the other.
	 */
	public void agregarColumnistaBase(UUID colBaseId, Listener<Void> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Void>(Void.class, Request.Method.PUT, ProxyHelper.createServiceUrl(this, String.format("columnistaBase/%1$s", colBaseId)), null, cookies, listener, errorListener));
	}

	public void quitarColumnistaBase(UUID colBaseId, Listener<Void> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Void>(Void.class, Request.Method.DELETE, ProxyHelper.createServiceUrl(this, String.format("columnistaBase/%1$s", colBaseId)), null, cookies, listener, errorListener));
	}
	
	/**
	 * Shares the programas/ prefix with the list endpoints. PUT adds the item, and the DELETE
	 * below removes it.
	 */
	public void agregarPrograma(UUID progId, Listener<Void> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Void>(Void.class, Request.Method.PUT, ProxyHelper.createServiceUrl(this, String.format("programas/%1$s", progId)), null, cookies, listener, errorListener));
	}

	public void quitarPrograma(UUID progId, Listener<Void> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Void>(Void.class, Request.Method.DELETE, ProxyHelper.createServiceUrl(this, String.format("programas/%1$s", progId)), null, cookies, listener, errorListener));
	}
	
	/**
	 * The anonymous TypeToken subclass keeps the generic List<Columnista> type at runtime, which a
	 * class literal cannot do because of erasure. Gson uses it to build Columnista elements
	 * instead of untyped maps.
	 */
	public void getColumnistas(final Listener<List<Columnista>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<Columnista>>(){}.getType();
	    Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
	    GsonRequest<List<Columnista>> getRequest =
			    new GsonRequest<>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "columnistas/"), 
					    null, cookies, listener, errorListener);
	    enqueueRequest(getRequest);
    }
	
	/**
	 * Same typed-list pattern as getColumnistas, on personasDestacadas/.
	 */
	public void getPersonasDestacadas(final Listener<List<PersonaDestacada>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<PersonaDestacada>>(){}.getType();
	    Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
	    GsonRequest<List<PersonaDestacada>> getRequest =
			    new GsonRequest<List<PersonaDestacada>>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "personasDestacadas/"), 
					    null, cookies, listener, errorListener);
	    enqueueRequest(getRequest);
    }
	

	
	/**
	 * Same typed-list pattern, on programas/.
	 */
	public void getProgramas(final Listener<List<Programa>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<Programa>>(){}.getType();
	    Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
	    GsonRequest<List<Programa>> getRequest =
			    new GsonRequest<List<Programa>>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "programas/"), 
					    null, cookies, listener, errorListener);
	    enqueueRequest(getRequest);
    }

	
	/**
	 * Requests the columnistas/available path. The reply has the same element type as
	 * getColumnistas.
	 */
	public void getColumnistasDisponibles(final Listener<List<Columnista>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<Columnista>>(){}.getType();
	    Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
	    GsonRequest<List<Columnista>> getRequest =
			    new GsonRequest<List<Columnista>>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "columnistas/available"), 
					    null, cookies, listener, errorListener);
	    enqueueRequest(getRequest);
    }
	
	public void getPersonasDestacadasDisponibles(final Listener<List<PersonaDestacada>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<PersonaDestacada>>(){}.getType();
	    Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
	    GsonRequest<List<PersonaDestacada>> getRequest =
			    new GsonRequest<List<PersonaDestacada>>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "personasDestacadas/available"), 
					    null, cookies, listener, errorListener);
	    enqueueRequest(getRequest);
    }

	

	
	public void getProgramasDisponibles(final Listener<List<Programa>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<Programa>>(){}.getType();
	    Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
	    GsonRequest<List<Programa>> getRequest =
			    new GsonRequest<List<Programa>>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "programas/available"), 
					    null, cookies, listener, errorListener);
	    enqueueRequest(getRequest);
    }
	
	/**
	 * Sends a GET to nota/{id} and decodes the reply as a Boolean. The request carries the same
	 * cookie map as every other call here.
	 */
	public void notaEnPreferencias(UUID notaId, Listener<Boolean> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Boolean>(Boolean.class, Request.Method.GET, ProxyHelper.createServiceUrl(this, String.format("nota/%1$s", notaId)), null, cookies, listener, errorListener));
	}
	
	/**
	 * Fetches the interest-topic list with the typed-list pattern.
	 */
	public void getTemasInteres(final Listener<List<TemaInteres>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<TemaInteres>>(){}.getType();
	    Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
	    GsonRequest<List<TemaInteres>> getRequest =
			    new GsonRequest<List<TemaInteres>>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "temasinteres/"), 
					    null, cookies, listener, errorListener);
	    enqueueRequest(getRequest);
    }
	
	/**
	 * PUT adds and the DELETE below removes, both on temainteres/{id}.
	 */
	public void agregarTemaInteres(UUID temaInteresId, Listener<Void> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Void>(Void.class, Request.Method.PUT, ProxyHelper.createServiceUrl(this, String.format("temainteres/%1$s", temaInteresId)), null, cookies, listener, errorListener));
	}

	public void quitarTemaInteres(UUID temaInteresId, Listener<Void> listener, ErrorListener errorListener) {
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		enqueueRequest(new GsonRequest<Void>(Void.class, Request.Method.DELETE, ProxyHelper.createServiceUrl(this, String.format("temainteres/%1$s", temaInteresId)), null, cookies, listener, errorListener));
	}
	
	/**
	 * Requests temasinteres/disponibles/, trailing slash included, as a typed list.
	 */
	public void getTemasInteresDisponibles(final Listener<List<TemaInteres>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<TemaInteres>>(){}.getType();
	    Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
	    GsonRequest<List<TemaInteres>> getRequest =
			    new GsonRequest<List<TemaInteres>>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "temasinteres/disponibles/"), 
					    null, cookies, listener, errorListener);
	    enqueueRequest(getRequest);
    }

	/**
	 * This prefix goes between ProxyHelper.Url and every relative path above. Its trailing slash
	 * is the only separator before parts such as programas/, so the result reads Url +
	 * api/preferencias/programas/.
	 */
	@Override
	protected String getBaseUrl() {
		return "api/preferencias/";
	}
}
