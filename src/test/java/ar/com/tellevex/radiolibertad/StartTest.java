package ar.com.tellevex.radiolibertad;

import static ar.com.tellevex.radiolibertad.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		startBackend("stubs/data/backend.json");
		bindServices();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void launcherShowsTheProgrammeOnAir() throws Exception {
		Activity main = start(launcherClass(), new Intent(Intent.ACTION_MAIN));
		assertTrue(main instanceof MainActivity);
		assertNotNull(main.findViewById(R.id.toolbar));
		assertTrue(main.findViewById(R.id.main_drawer_layout) instanceof DrawerLayout);
		TextView title = main.findViewById(R.id.main_tv_title);
		waitUntil(() -> title.getText().length() > 0);
		assertEquals(PresentationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
