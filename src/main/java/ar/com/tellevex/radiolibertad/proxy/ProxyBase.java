/*
 * Gives every proxy a shared Volley RequestQueue and one place to enqueue requests. Each subclass
 * supplies only its base path through getBaseUrl.
 */
package ar.com.tellevex.radiolibertad.proxy;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.TimeUnit;

public abstract class ProxyBase {
	protected final RequestQueue mRequestQueue;
	protected Context mContext;
	private static final int SOCKET_TIMEOUT_MS = 15000;
	/**
	 * One queue on the application context serves every proxy instance, so its dispatcher threads
	 * are started once for the app's life.
	 */
	private static RequestQueue sRequestQueue;
	
	/**
	 * Gives a 20-second timeout with zero retries. TimeUnit turns 20 s into 20000 ms before the
	 * int cast.
	 */
	protected static DefaultRetryPolicy sNoRetryPolicy = new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	
	abstract protected String getBaseUrl();
	
	protected ProxyBase(Context context) {
		mContext = context;
		// The class lock makes the null check and the creation one step, so proxies built on
		// different threads still share one queue.
		synchronized (ProxyBase.class) {
			if (sRequestQueue == null)
				sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		mRequestQueue = sRequestQueue;
	}
	
	protected void enqueueRequest(Request<?> request) {
		// Every request leaves with a 15000 ms socket timeout, no retries and backoff multiplier
		// 1, set here just before it is queued.
		request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 0, 1));
		mRequestQueue.add(request);
	}
}
