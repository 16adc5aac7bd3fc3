/*
 * Tests what the launcher icon opens. launch() checks that the package's launch intent targets
 * TransparentFlashActivity, builds that activity, and returns the activity it starts. With a saved
 * login the start also launches VNotifyService and goes to the ad splash, or to the main screen
 * once the saved ad URL is empty. With nothing saved, the school choice screen opens.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.service.VNotifyService;
import com.brinovo.smartgate.ui.activity.AdvActivity;
import com.brinovo.smartgate.ui.activity.LoginServiceActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.TransparentFlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Activity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(TransparentFlashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(TransparentFlashActivity.class, launch).setup();
		return TestApp.next();
	}

	@Test
	public void savedLoginOpensTheAdSplashOrTheMainScreen() {
		TestApp.setUp();
		TestApp.loggedIn();
		// Clearing first means the service check below only sees services started by this launch.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		assertTrue(launch() instanceof AdvActivity);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.anyMatch(service -> service.getComponent().getClassName().equals(VNotifyService.class.getName())));

		// commit() writes at once, so the second launch already reads the empty ad URL.
		RuntimeEnvironment.getApplication().getSharedPreferences("volvo_prefence", 0).edit()
				.putString("advUrl", "").commit();
		assertTrue(launch() instanceof NavigationDrawerActivity);
	}

	@Test
	public void launcherWithoutSavedLoginOpensTheSchoolScreen() {
		// Nothing is logged in here, so the flash screen sends the user to pick a school.
		Activity shown = launch();
		assertTrue(shown instanceof LoginServiceActivity);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.account).getVisibility());
	}
}
