/*
 * Logs the test user in, creates VNotifyService and expects notification 1, whose ticker reports
 * three new notices. VCache must record the same three as unread.
 */
package com.brinovo.smartgate.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.utils.VCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
	}

	@Test
	public void newNoticesAreCountedAndNotified() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(VNotifyService.class).create();
		// Polls rather than asserting at once, since the notification may not exist right after
		// create(); waitFor gives up after 15 seconds.
		TestApp.waitFor(() -> shadowOf(manager).getNotification(1) != null);
		Notification notification = shadowOf(manager).getNotification(1);
		// The count in the ticker text and the unread count kept by VCache are both expected to be
		// 3.
		assertEquals("3条新公告", notification.tickerText.toString());
		assertEquals(3, VCache.getNewsUnreadCount(app));
	}
}
