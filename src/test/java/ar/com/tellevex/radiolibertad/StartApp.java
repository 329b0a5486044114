package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): the replacement backend with its data file, then the launcher activity the
 * way Robolectric hosts the app; prints what the screen shows and writes a PNG of it.
 * Data file: -Dbackend.data=FILE (default stubs/data/backend.json); picture: -Dscreenshot=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(StartApp.class, "run"));
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		System.out.println("Backend: " + startBackend(System.getProperty("backend.data", "stubs/data/backend.json")));
		bindServices();
		Activity main = start(launcherClass(), new Intent(Intent.ACTION_MAIN));
		TextView title = main.findViewById(R.id.main_tv_title);
		waitUntil(() -> title.getText().length() > 0, 20000);
		View root = main.getWindow().getDecorView();
		System.out.println("Screen " + main.getClass().getSimpleName() + " shows: " + texts(root));
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		String file = System.getProperty("screenshot", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file);
	}
}
