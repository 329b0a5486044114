package ar.com.tellevex.radiolibertad.proxy.request;

import java.util.Map;

/**
 * Success listener that also gets the cookies the response set, as name -> value (for example
 * the auth cookie that AuthManager persists and later sends back).
 */
public interface CookiesResponseListener<T> {
	
	void onResponse(T response, Map<String, String> cookies);
}
