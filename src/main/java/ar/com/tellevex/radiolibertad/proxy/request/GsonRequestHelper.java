package ar.com.tellevex.radiolibertad.proxy.request;

import java.util.Map;

public class GsonRequestHelper {
	
	/**
	 * Joins the cookies into a Cookie header value: {"a":"b","c":"d"} gives "a=b; c=d", in the
	 * map's iteration order.
	 */
	public static String flatCookies(Map<String, String> cookies) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (builder.length() > 0) {
				builder.append("; ");
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}
}
