/*
 * Builds service URLs by joining three strings: the static Url, a proxy's base path and a relative
 * part. Also turns parameter maps into path or query form for GET and PUT.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.net.Uri;

import com.android.volley.Request;

import java.util.Map;

public class ProxyHelper {
	
	public static String Url = "https://www.service.example/";
	
	public static String createServiceUrl(ProxyBase instance)
	{
		// Returns Url followed directly by the base path, such as Url + api/usuarios/. No slash is
		// inserted, so Url has to end with one.
		return String.format("%1$s%2$s", Url, instance.getBaseUrl());
	}

	static public String createServiceUrl(String urlPart) {
		return String.format("%1$s%2$s", Url, urlPart);
	}

	public static String createServiceUrl(ProxyBase instance, String url) {
		return String.format("%1$s%2$s", createServiceUrl(instance), url);
	}
	
	static public String buildUrl(int method, String url, Map<String, String> params) {
		// Any other method, or null params, returns url untouched. An empty map skips the
		// single-value branch and comes back from Uri.Builder with no query added.
		if ((method != Request.Method.GET && method != Request.Method.PUT) || params == null) {
			return url;
		}

		// A single parameter goes in the path, several go in the query string
		if (params.size() == 1) {
			// The key is dropped: url api/x with {id: 7} gives api/x/7.
			return String.format("%1$s/%2$s", url, params.values().iterator().next());
		}

		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// appendQueryParameter encodes each key and value. Parameter order follows the map's
			// iteration, which for a HashMap is unspecified.
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.toString();
	}
	
	/**
	 * Sits directly under Url rather than under any proxy's base path.
	 */
	public static String getRecoverPasswordUrl() {
		return createServiceUrl("Usuarios/RecuperarPassword");
	}

}
