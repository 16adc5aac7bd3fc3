/*
 * Tests the school choice screen. choose() types a service number or a domain, taps login and
 * waits until the screen finishes or shows a toast, so it serves both outcomes. On success the
 * guide screen opens with the server URL and school name as extras, and a number is also saved
 * locally. An unknown number gets a connection-failure toast and the screen stays.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.GuideActivity;
import com.brinovo.smartgate.ui.activity.LoginServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolChoiceTest {

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	private LoginServiceActivity choose(String input) {
		LoginServiceActivity activity = Robolectric.buildActivity(LoginServiceActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(input);
		activity.findViewById(R.id.login).performClick();
		// Waiting for either condition lets the refused case return once its toast appears,
		// instead of waiting for a finish that never comes.
		TestApp.waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
		return activity;
	}

	@Test
	public void serviceNumberSavesTheSchoolAndOpensTheGuide() {
		choose("10001");
		Activity guide = TestApp.next();
		assertTrue(guide instanceof GuideActivity);
		assertEquals("http://127.0.0.1", guide.getIntent().getStringExtra("serviceurl"));
		assertEquals("博睿职业培训学院", guide.getIntent().getStringExtra("school"));
		// SchoolDao finds the number, so choosing a school stores it on the device.
		assertTrue(new SchoolDao(guide).findByNum("10001"));
	}

	@Test
	public void domainIsCheckedWithTheSchoolServer() {
		// A domain is checked against that host's server, and the resulting URL is built from the
		// domain.
		choose("localhost");
		Activity guide = TestApp.next();
		assertEquals("http://localhost", guide.getIntent().getStringExtra("serviceurl"));
		assertEquals("城南职业技术学校", guide.getIntent().getStringExtra("school"));
	}

	@Test
	public void unknownNumberIsRefused() {
		LoginServiceActivity activity = choose("99999");
		assertEquals("连接服务器失败，请联系管理员", ShadowToast.getTextOfLatestToast());
		// After a refusal the screen stays open so the user can correct the input.
		assertTrue(!activity.isFinishing());
	}
}
