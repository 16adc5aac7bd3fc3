/*
 * Robolectric tests of the cloud user's profile screen, reached from the discovery screen's user
 * icon, with a cloud user signed in before each test. One test edits the nickname, then checks the
 * stub's stored record and a reopened profile. The other adds services locally and logs out
 * through the confirmation dialog. It then checks that the cloud user and every locally kept
 * service are gone, also after the services tab fetches again.
 */
package com.brinovo.smartgate.cloud;

import static com.brinovo.smartgate.cloud.CloudApp.cloudUser;
import static com.brinovo.smartgate.cloud.CloudApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.CloudPersonActivity;
import com.brinovo.smartgate.ui.activity.CloudUserNameModifyActivity;
import com.brinovo.smartgate.ui.activity.DiscoveryActivity;
import com.brinovo.smartgate.ui.activity.LoginServiceActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudProfileTest {

	/**
	 * Set by each profile() call and kept so the logout test can tap its tabs and bring it back
	 * later.
	 */
	private DiscoveryActivity discovery;

	@Before
	public void setUp() {
		CloudApp.setUp();
		// Every test starts with this cloud user signed in and the screens that login started
		// dropped.
		CloudApp.cloudLoggedIn("chenliu", "cl123456");
	}

	@After
	public void tearDown() {
		CloudApp.tearDown();
	}

	/**
	 * Opens a fresh discovery screen, replacing the field, and taps its user icon; the started
	 * activity must be the profile.
	 */
	private Activity profile() throws Exception {
		discovery = CloudApp.discovery();
		discovery.findViewById(R.id.iv_common_user).performClick();
		Activity person = CloudApp.next();
		assertTrue(person instanceof CloudPersonActivity);
		return person;
	}

	@Test
	public void profileShowsTheCloudUserAndANicknameChangedThere() throws Exception {
		Activity person = profile();
		assertTrue(texts(person.findViewById(android.R.id.content)).containsAll(Arrays.asList(
				"chenliu", "男", "1988-08-08", "chenliu@example.com", "13700000001", cloudUser().getLoginName())));

		person.findViewById(R.id.iv_editor_name).performClick();
		Activity modify = CloudApp.next();
		assertTrue(modify instanceof CloudUserNameModifyActivity);
		EditText nickName = (EditText) modify.findViewById(R.id.nickName);
		// An empty nickname is refused with a toast and the screen stays open.
		nickName.setText("");
		modify.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		nickName.setText("小陈");
		modify.findViewById(R.id.btn_save).performClick();
		TestApp.waitFor(modify::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Reads the first stub user, so it relies on the signed-in account being stored first.
		assertEquals("小陈", StubServer.store().cloud().getJSONArray("users").getJSONObject(0).getString("nickname"));
		// A newly opened profile shows the saved nickname and, as a separate text, its first
		// character.
		assertTrue(texts(profile().findViewById(android.R.id.content)).containsAll(Arrays.asList("小陈", "小")));
	}

	@Test
	public void logoutForgetsTheCloudUserAndEveryService() throws Exception {
		// A null intent opens the school screen; signing in by service number adds one entry to
		// the local SchoolDao list.
		LoginServiceActivity school = CloudApp.open(LoginServiceActivity.class, null);
		((EditText) school.findViewById(R.id.account)).setText("10001");
		school.findViewById(R.id.login).performClick();
		TestApp.waitFor(() -> TestApp.started() != null);
		// Empties the started-activity queue so only screens started after this point are seen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		SchoolDao schools = new SchoolDao(school);
		assertEquals(1, schools.findAll().size());

		Activity person = profile();
		// The services tab fetches the cloud user's services and keeps them locally, bringing the
		// list to two.
		discovery.findViewById(R.id.tv_discovery_service).performClick();
		TestApp.waitFor(() -> schools.findAll().size() == 2);
		person.findViewById(R.id.btn_user_register).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
		// Confirming the dialog logs out: the profile finishes, the cloud user is cleared and the
		// local list is emptied.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertTrue(person.isFinishing());
		assertTrue(TextUtils.isEmpty(cloudUser().getUserName()));
		assertEquals(0, schools.findAll().size());

		// back on 我的服务, whose list is fetched again for the cloud user there is now: none, and shows none
		CloudApp.resume(discovery);
		View content = discovery.findViewById(R.id.fl_discovery_content);
		TestApp.waitFor(() -> ((GridView) content.findViewById(R.id.mgv_body)).getAdapter().getCount() == 0);
		// The refetch made for no user must not put any service back.
		assertEquals(0, schools.findAll().size());
	}
}
