/*
 * Reads featured people under "api/columnistasBase/" with asynchronous GET requests. Two calls
 * return typed lists of Columnista and PersonaDestacada from fixed sub-paths. getById returns one
 * entry typed as the common base ColumnistaBase, so it needs custom deserialization.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;

import ar.com.tellevex.radiolibertad.model.Columnista;
import ar.com.tellevex.radiolibertad.model.ColumnistaBase;
import ar.com.tellevex.radiolibertad.model.PersonaDestacada;
import ar.com.tellevex.radiolibertad.proxy.request.AbstractDeserializer;
import ar.com.tellevex.radiolibertad.proxy.request.GsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

public class ColumnistasBaseProxy extends ProxyBase
{
	public ColumnistasBaseProxy(Context context)
    {
        super(context);
	}

    @Override
    protected String getBaseUrl() { return "api/columnistasBase/"; }

	public void getColumnistas(Response.Listener<List<Columnista>> listener, Response.ErrorListener errorListener)
    {
        Type listType = new TypeToken<List<Columnista>>(){}.getType();
        // Sub-path "columnistas" is added to the base by ProxyHelper.createServiceUrl.
        GsonRequest<List<Columnista>> request = new GsonRequest<>(listType, Request.Method.GET, ProxyHelper.createServiceUrl(this, "columnistas"), listener, errorListener);

        enqueueRequest(request);
	}

    public void getPersonasDestacadas(Response.Listener<List<PersonaDestacada>> listener, Response.ErrorListener errorListener)
    {
        Type listType = new TypeToken<List<PersonaDestacada>>(){}.getType();
        GsonRequest<List<PersonaDestacada>> request = new GsonRequest<>(listType, Request.Method.GET, ProxyHelper.createServiceUrl(this, "personasDestacadas"), listener, errorListener);

        enqueueRequest(request);
    }

    public void getById(UUID id, Response.Listener<ColumnistaBase> listener, Response.ErrorListener errorListener)
    {
        Type responseType = new TypeToken<ColumnistaBase>(){}.getType();
        // The format yields "/" followed by the UUID's text, so the path segment starts with its
        // own slash.
        GsonRequest<ColumnistaBase> request = new GsonRequest<ColumnistaBase>(responseType, Request.Method.GET, ProxyHelper.createServiceUrl(this, String.format("/%1$s", id)), listener, errorListener)
        {
            @Override
            public GsonBuilder initGsonBuilder(GsonBuilder gsonBuilder)
            {
                // Only this request's Gson hands ColumnistaBase to AbstractDeserializer; the list
                // calls keep the default setup.
                gsonBuilder.registerTypeAdapter(ColumnistaBase.class, new AbstractDeserializer<>());

                return gsonBuilder;
            }
        };

        enqueueRequest(request);
    }
}
