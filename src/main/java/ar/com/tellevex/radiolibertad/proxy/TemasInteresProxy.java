/*
 * Fetches the full interest-topic list with one cookie-bearing GET and decodes the reply into a
 * typed list through a Gson TypeToken.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;

import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.model.TemaInteres;
import ar.com.tellevex.radiolibertad.proxy.request.GsonRequest;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TemasInteresProxy extends ProxyBase {
	public TemasInteresProxy(Context context) {
		super(context);
	}
	
	public void get(final Listener<List<TemaInteres>> listener, ErrorListener errorListener)
    {
	    Type responseType = new TypeToken<List<TemaInteres>>(){}.getType();
	    // Uses the one-argument createServiceUrl, so the request targets api/temasinteres/ itself
	    // with no suffix. The cookies are read from AuthManager at call time.
	    GsonRequest<List<TemaInteres>> getRequest =
	    		new GsonRequest<>(responseType, Method.GET, ProxyHelper.createServiceUrl(this), 
	    				null, AuthManager.getAuthenticationCookieMap(mContext), listener, errorListener);
	    enqueueRequest(getRequest);
    }

	@Override
	protected String getBaseUrl() {
		return "api/temasinteres/";
	}
}
