/*
 * Tests the update check against the stub server's version record. setUp and tearDown both reset
 * version and forceUpdate, so each test can change them freely. check() starts CheckUpdateService,
 * waits until it stops itself, and returns the activity it started, if any. A newer version opens
 * the update dialog, the same version opens nothing, and cancelling a forced update exits the app.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dialog.UpdateVersionDialog;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.service.CheckUpdateService;
import com.brinovo.smartgate.stub.StubServer;

import java.security.Permission;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private JSONObject version;

	@Before
	public void setUp() throws Exception {
		TestApp.setUp();
		version = StubServer.store().version();
		// 1.1 counts as newer than the app, while 1.0 counts as the same, as the second test
		// shows.
		version.put("version", "1.1").put("forceUpdate", "NO");
	}

	@After
	public void tearDown() throws Exception {
		version.put("version", "1.1").put("forceUpdate", "NO");
	}

	private Activity check() {
		// startCommand(0, 1) delivers one start with no flags and start id 1.
		CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class).startCommand(0, 1).get();
		// The service stops itself when the check is done, so whatever it opened is started by
		// then.
		TestApp.waitFor(() -> shadowOf(service).isStoppedBySelf());
		return TestApp.next();
	}

	@Test
	public void newerVersionOpensTheUpdateDialog() {
		Activity dialog = check();
		assertTrue(dialog instanceof UpdateVersionDialog);
		assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.tv_version_msg)).getText().toString());
	}

	@Test
	public void sameVersionOpensNothing() throws Exception {
		version.put("version", "1.0");
		assertNull(check());
	}

	@SuppressWarnings("removal")
	@Test
	public void cancellingAForcedUpdateLeavesTheApp() throws Exception {
		version.put("forceUpdate", "YES");
		Activity dialog = check();
		SecurityManager old = System.getSecurityManager();
		// This manager lets every permission through but turns System.exit into a
		// SecurityException the test can catch.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.findViewById(R.id.btn_cancel).performClick();
			fail("the app stayed");
		} catch (SecurityException e) {
			// The message carries the exit status, and 0 is expected.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The old manager is restored whatever happened, so later tests can exit normally.
			System.setSecurityManager(old);
		}
	}
}
