/*
 * Opens AdvActivity for a logged-in user and waits for the countdown view to appear. Tapping the
 * countdown must start the navigation drawer screen.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.AdvActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvTest {

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
	}

	@Test
	public void adImageCountsDownAndATapSkipsToTheMainScreen() {
		AdvActivity adv = Robolectric.buildActivity(AdvActivity.class).setup().get();
		View countdown = adv.findViewById(R.id.time_progress);
		TestApp.waitFor(() -> countdown.getVisibility() == View.VISIBLE);
		// The tap skips the countdown; next() idles the looper and builds the activity that was
		// started last.
		countdown.performClick();
		assertTrue(TestApp.next() instanceof NavigationDrawerActivity);
	}
}
