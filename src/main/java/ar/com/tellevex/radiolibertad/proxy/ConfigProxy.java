/*
 * Asks "api/config/" for a stream URL keyed by a config name and passes the raw response body,
 * unparsed, to the listener as a String.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class ConfigProxy extends ProxyBase
{
    public ConfigProxy(Context context)
    {
        super(context);
    }

    @Override
    protected String getBaseUrl()
    {
        return "api/config/";
    }

    public void getStreamUrl(String configKeyName, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        // The key goes into the path as "streamUrl/<key>" with no encoding here, so a key holding
        // "/" or spaces changes the path.
        StringRequest request = new StringRequest(Request.Method.GET, ProxyHelper.createServiceUrl(this, String.format("streamUrl/%1$s", configKeyName)), listener, errorListener);

        enqueueRequest(request);
    }
}
