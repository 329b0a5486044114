/*
 * Checks that the launcher is MainActivity with a toolbar and a drawer, that the title fills in
 * from the backend, and that it starts PresentationActivity.
 */
package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final AppHost.Backend backend = new AppHost.Backend();

	@Test
	public void launcherShowsTheProgrammeOnAir() throws Exception {
		Activity main = start(launcherClass(), new Intent(Intent.ACTION_MAIN));
		assertTrue(main instanceof MainActivity);
		assertNotNull(main.findViewById(R.id.toolbar));
		assertTrue(main.findViewById(R.id.main_drawer_layout) instanceof DrawerLayout);
		TextView title = main.findViewById(R.id.main_tv_title);
		waitUntil(() -> title.getText().length() > 0);
		// The started activity is read from the activity's shadow without clearing, so it is the
		// first one the launcher started.
		assertEquals(PresentationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
