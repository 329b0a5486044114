/*
 * Reads program data from api/programas/ and reports playback. getCurrent and
 * getProgramasEspeciales send no cookies. putReproduccion attaches the authentication cookies and
 * a per-process session id. Every request goes through ProxyBase.enqueueRequest, and its result
 * reaches the supplied listeners asynchronously.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.Persona;
import ar.com.tellevex.radiolibertad.model.Programa;
import ar.com.tellevex.radiolibertad.proxy.request.AbstractDeserializer;
import ar.com.tellevex.radiolibertad.proxy.request.GsonRequest;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProgramasProxy extends ProxyBase {
	/**
	 * Created once when the class loads, so every instance and every putReproduccion call in the
	 * same process sends the same id. A new process draws a new random one.
	 */
	private static UUID mCurrentSessionId = UUID.randomUUID();
	
	public ProgramasProxy(Context context) {
		super(context);
	}
	
	
	public void getCurrent(final Listener<Programa> listener, ErrorListener errorListener)
	{
		GsonRequest<Programa> getRequest =
				new GsonRequest<Programa>(Programa.class, Method.GET, ProxyHelper.createServiceUrl(this, "current/"), 
						listener, errorListener)
		{
			// Registers AbstractDeserializer for Persona on this request's Gson only, so any
			// Persona in the current-program response is read through it instead of through Gson's
			// default reflection.
			@Override
			public GsonBuilder initGsonBuilder(GsonBuilder builder) {
				builder.registerTypeAdapter(Persona.class, new AbstractDeserializer<Persona>());
				return builder;
			}
		};
		enqueueRequest(getRequest);
	}
	
	public void putReproduccion(final Listener<Programa> listener, ErrorListener errorListener)
	{
		Map<String, String> cookies = AuthManager.getAuthenticationCookieMap(mContext);
		Map<String, String> params = new HashMap<>();
		// Sent under the key uniqueId as the only entry in params.
		params.put("uniqueId", mCurrentSessionId.toString());
		enqueueRequest(new GsonRequest<>(Programa.class, Request.Method.PUT, ProxyHelper.createServiceUrl(this, "updateReproduccion"), params, cookies, listener, errorListener));
	}
	
	public void getProgramasEspeciales(final Listener<List<Programa>> listener, ErrorListener errorListener)
	{
	    Type responseType = new TypeToken<List<Programa>>(){}.getType();
	    
	    GsonRequest<List<Programa>> getRequest =
			    new GsonRequest<List<Programa>>(responseType, Method.GET, ProxyHelper.createServiceUrl(this, "especiales"), 
					    listener, errorListener);
	    enqueueRequest(getRequest);
	}


	@Override
	protected String getBaseUrl() {
		return "api/programas/";
	}
}
