/*
 * Fetches the banners for one placement from "api/banners/" with a GET request, parsed by Gson
 * into a list of Banner and delivered to the caller's Volley listeners.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;

import ar.com.tellevex.radiolibertad.model.Banner;
import ar.com.tellevex.radiolibertad.proxy.request.GsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannersProxy extends ProxyBase
{
    public BannersProxy(Context context)
    {
        super(context);
	}

    @Override
    protected String getBaseUrl() { return "api/banners/"; }

    public void get(Banner.EUbicacion ubicacion, Response.Listener<List<Banner>> listener, Response.ErrorListener errorListener)
    {
        // The TypeToken keeps the List<Banner> generic type, which Gson needs in order to build
        // Banner elements.
        Type listType = new TypeToken<List<Banner>>(){}.getType();
        Map<String, String> params = new HashMap<>();
        // The enum constant's name is sent verbatim as the "ubicacion" parameter, so renaming a
        // constant changes what the server receives.
        params.put("ubicacion", ubicacion.name());

        GsonRequest<List<Banner>> request = new GsonRequest<>(listType, Request.Method.GET, ProxyHelper.createServiceUrl(this), params, listener, errorListener);

        enqueueRequest(request);
	}
}
