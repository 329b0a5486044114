// Stand-in plumbing shared by the sign-in stand-ins: delivers an activity result the way the system would, on the
// main looper.
package stubs.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class ActivityResults {

	public static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
