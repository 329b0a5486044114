package ar.com.tellevex.radiolibertad.proxy.request;

import com.android.volley.Response;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * POST whose body is the given object as JSON. The answer and its cookies are handled as in
 * GsonRequest.
 */
public class GsonPostRequest<T> extends GsonRequest<T> {
	
	private final Object mBody;
	
	public GsonPostRequest(Type type, String url, Object body, CookiesResponseListener<T> cookiesListener, Response.ErrorListener errorListener) {
		super(type, Method.POST, url, null, cookiesListener, errorListener);
		mBody = body;
	}
	
	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}
	
	@Override
	public byte[] getBody() {
		return new GsonBuilder().setDateFormat(DATE_FORMAT).create().toJson(mBody).getBytes(Charset.forName("UTF-8"));
	}
}
