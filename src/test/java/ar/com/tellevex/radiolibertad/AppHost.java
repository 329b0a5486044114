package ar.com.tellevex.radiolibertad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ar.com.tellevex.radiolibertad.media.MediaService;
import ar.com.tellevex.radiolibertad.proxy.ProxyHelper;
import stubs.backend.BackendServer;

/**
 * What the host does for the app under Robolectric: the replacement backend started and ProxyHelper.Url
 * pointed at it, the manifest's services bound, activities started from intents, the main looper moved
 * with real time while waiting.
 */
public final class AppHost {
	private AppHost() {
	}

	/**
	 * A JUnit rule: before each test the replacement backend with the shipped data file and the manifest's services
	 * bound; after it the backend stopped.
	 */
	public static class Backend extends ExternalResource {
		/** The backend's base URL, as ProxyHelper.Url holds it. */
		public String url;

		@Override
		protected void before() throws Exception {
			url = startBackend("stubs/data/backend.json");
			bindServices();
		}

		@Override
		protected void after() {
			BackendServer.stop();
		}
	}

	/**
	 * The Backend rule with FakeAudio installed, for tests that play (with @Config(shadows = FakeAudio.Track.class));
	 * after the test the player is stopped before the backend goes.
	 */
	public static class AudioBackend extends Backend {
		@Override
		protected void before() throws Exception {
			FakeAudio.install();
			super.before();
		}

		@Override
		protected void after() {
			mediaService().stop();
			super.after();
			FakeAudio.uninstall();
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the replacement backend on a free port with the given data file and points the app at it. */
	public static String startBackend(String dataFile) throws Exception {
		ProxyHelper.Url = BackendServer.start(dataFile, 0);
		return ProxyHelper.Url;
	}

	/** Robolectric's bindService connects with a null binder: hand it each service's real one. */
	public static void bindServices() throws Exception {
		Application app = app();
		ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : services) {
			Intent intent = new Intent(app, Class.forName(info.name));
			ServiceController<?> controller = Robolectric.buildService(
					Class.forName(info.name).asSubclass(android.app.Service.class), intent).create();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, info.name), controller.get().onBind(intent));
		}
	}

	/** Binds the MediaService as the screens do and returns it once connected. */
	public static MediaService mediaService() {
		MediaService[] service = {null};
		app().bindService(new Intent(app(), MediaService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = ((MediaService.MediaBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		return service[0];
	}

	/** The activity the manifest names as MAIN/LAUNCHER. */
	public static Class<? extends Activity> launcherClass() throws Exception {
		Application app = app();
		List<ResolveInfo> infos = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
		return Class.forName(infos.get(0).activityInfo.name).asSubclass(Activity.class);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the last started intent names, as the system would. */
	public static Activity startNext(Class<? extends Activity> expected) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return start(expected, next);
	}

	/** The class name of the next started activity, or null. */
	public static String next() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Logs in through the login screen as the user does, and waits until it finishes. */
	public static void login(String email, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_et_email)).setText(email);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.login_bt_login).performClick();
		waitUntil(login::isFinishing);
	}

	/** Moves the main looper with real time until the condition holds, or fails after the timeout. */
	public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void waitUntil(BooleanSupplier condition) {
		waitUntil(condition, 10000);
	}

	/** Moves the main looper with real time for the given milliseconds. */
	public static void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Scrolls to the last row and pulls once further up, as a user at the bottom of the list. */
	public static void pullAtBottom(ListView list) {
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 2000);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 50, 0));
	}

	/** The texts of every shown TextView under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
