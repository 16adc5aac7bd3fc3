/*
 * Drives GuideActivity under Robolectric with a launch intent that carries a service URL and a
 * school number. It checks which guide layout the activity shows and that the open button passes
 * the URL on to LoginActivity. Each test builds a fresh activity through guide after TestApp.setUp
 * has run. The tests wait with TestApp.waitFor because the guide's views appear only after the
 * activity's own loading.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.GuideActivity;
import com.brinovo.smartgate.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	private GuideActivity guide(String serviceUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
				.putExtra("serviceurl", serviceUrl).putExtra("num", "10001");
		// setup() takes the activity through create, start and resume, so its views exist before
		// the test looks them up.
		return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
	}

	@Test
	public void cutScenesArePagedAndOpenGoesToLogin() {
		GuideActivity activity = guide("http://127.0.0.1");
		// The pager can exist before any page is added to it, so the wait requires both the view
		// and at least one child before the cast below.
		TestApp.waitFor(() -> activity.findViewById(R.id.view_pager) != null
				&& ((ViewPager) activity.findViewById(R.id.view_pager)).getChildCount() > 0);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());

		// The open button sits inside the first page; TestApp.next is expected to return the
		// activity that this click started.
		pager.getChildAt(0).findViewById(R.id.open).performClick();
		Activity login = TestApp.next();
		assertTrue(login instanceof LoginActivity);
		assertEquals("http://127.0.0.1", login.getIntent().getStringExtra("serviceurl"));
	}

	@Test
	public void schoolWithoutImagesShowsThePlainGuide() {
		// This test differs from the first only in the URL, and it expects an open button directly
		// on the screen instead of a pager of pages.
		GuideActivity activity = guide("http://localhost");
		TestApp.waitFor(() -> activity.findViewById(R.id.open) != null);
		assertNotNull(activity.findViewById(R.id.open));
		activity.findViewById(R.id.open).performClick();
		assertTrue(TestApp.next() instanceof LoginActivity);
	}
}
