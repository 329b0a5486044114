package ar.com.tellevex.radiolibertad.proxy.request;

import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON answer is parsed with Gson into the given type. An empty body, and any
 * Void answer, is delivered as null.
 */
public class GsonRequest<T> extends Request<T> {
	
	protected static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	private final Type mType;
	private final Map<String, String> mParams;
	private final Map<String, String> mCookies;
	private final Response.Listener<T> mListener;
	private CookiesResponseListener<T> mCookiesListener;
	private Map<String, String> mResponseCookies;
	
	public GsonRequest(Type type, int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(type, method, url, null, null, listener, errorListener);
	}
	
	public GsonRequest(Type type, int method, String url, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(type, method, url, params, null, listener, errorListener);
	}
	
	/**
	 * GET and PUT params go into the URL (ProxyHelper.buildUrl), POST params are sent as form
	 * fields. A non-null cookie map is sent in the Cookie header.
	 */
	public GsonRequest(Type type, int method, String url, Map<String, String> params, Map<String, String> cookies, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, ProxyHelper.buildUrl(method, url, params), errorListener);
		mType = type;
		mParams = params;
		mCookies = cookies;
		mListener = listener;
	}
	
	/**
	 * The listener gets the answer together with the cookies of the response's Set-Cookie headers.
	 */
	public GsonRequest(Type type, int method, String url, Map<String, String> params, CookiesResponseListener<T> cookiesListener, Response.ErrorListener errorListener) {
		this(type, method, url, params, null, null, errorListener);
		mCookiesListener = cookiesListener;
	}
	
	/**
	 * Hook for subclasses to register type adapters on the builder the answer is parsed with.
	 */
	public GsonBuilder initGsonBuilder(GsonBuilder builder) {
		return builder;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		if (mCookies == null) {
			return super.getHeaders();
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Cookie", GsonRequestHelper.flatCookies(mCookies));
		return headers;
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return getMethod() == Method.POST ? mParams : null;
	}
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			mResponseCookies = parseCookies(response);
			T result = null;
			if (mType != Void.class && json.trim().length() > 0) {
				result = initGsonBuilder(new GsonBuilder().setDateFormat(DATE_FORMAT)).create().fromJson(json, mType);
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
	protected void deliverResponse(T response) {
		if (mCookiesListener != null) {
			mCookiesListener.onResponse(response, mResponseCookies);
		} else {
			mListener.onResponse(response);
		}
	}
	
	/**
	 * Each "Set-Cookie: name=value; Path=/; HttpOnly" header gives name -> value; the attributes
	 * after the first ';' are dropped.
	 */
	private static Map<String, String> parseCookies(NetworkResponse response) {
		Map<String, String> cookies = new HashMap<>();
		for (Header header : response.allHeaders) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
				String pair = header.getValue().split(";", 2)[0];
				int equals = pair.indexOf('=');
				if (equals > 0) {
					cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
				}
			}
		}
		return cookies;
	}
}
