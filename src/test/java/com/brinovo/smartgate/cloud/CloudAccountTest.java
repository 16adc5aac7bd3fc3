/*
 * Robolectric tests of cloud sign-in and registration. Each test drives YunLoginActivity or
 * YunResgisterActivity against the stub server, then reads the result from toasts, the next
 * started activity, the app's user caches and the cloud data the stub stored. CloudApp.setUp
 * starts each test with an empty cloud user, and CloudApp.tearDown destroys the activities it
 * opened. The relation helper is also used by ServicesTest to read the link that the stub cloud
 * keeps between a cloud user and a service account.
 */
package com.brinovo.smartgate.cloud;

import static com.brinovo.smartgate.cloud.CloudApp.cloudUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.DiscoveryActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.YunLoginActivity;
import com.brinovo.smartgate.ui.activity.YunResgisterActivity;
import com.brinovo.smartgate.utils.VCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

	@Before
	public void setUp() {
		CloudApp.setUp();
	}

	@After
	public void tearDown() {
		CloudApp.tearDown();
	}

	/**
	 * Fills the two extras that carry a chosen service's address and number, and targets the
	 * screen given as cls.
	 */
	private static Intent withSchool(Class<?> cls, String serverUrl, String serviceno) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("server_url", serverUrl).putExtra("serviceno", serviceno);
	}

	/** The cloud server's link of the cloud user to his account at the service, null if none. */
	static JSONObject relation(String username, String serviceno) throws Exception {
		// Scans every stub cloud user, but only the matching one has its relations searched,
		// because the name test sits in the inner loop's condition. For a non-matching user that
		// condition is false at k = 0, so the loop never runs.
		JSONArray users = StubServer.store().cloud().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONArray relations = users.getJSONObject(i).getJSONArray("relations");
			// Example: with users A (two relations) and B, asking for B's link walks none of A's
			// relations, then B's until a serviceno matches.
			for (int k = 0; username.equals(users.getJSONObject(i).getString("username")) && k < relations.length(); k++) {
				if (serviceno.equals(relations.getJSONObject(k).getString("serviceno"))) {
					return relations.getJSONObject(k);
				}
			}
		}
		// Null also covers a user who exists but has no link to that service, which the
		// registration test checks for a second service.
		return null;
	}

	@Test
	public void loginRefusesAShortPasswordAndAWrongOne() {
		// A null intent makes CloudApp open a plain login screen. Five characters fails the length
		// check, so the toast is asserted at once with no polling.
		CloudApp.cloudLogin(null, "chenliu", "12345");
		assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());
		CloudApp.cloudLogin(null, "chenliu", "wrong123");
		// A well-formed but wrong password goes to the stub, so the failure toast arrives later
		// and is polled for.
		TestApp.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		// setUp cached an empty VUser, so a still-empty user name shows the failed login cached
		// nothing.
		assertTrue(TextUtils.isEmpty(cloudUser().getUserName()));
	}

	@Test
	public void loginFromDiscoveryCachesTheCloudUserAndReopensDiscovery() {
		// The finish extra, with this value as it stands, marks a login opened from discovery; the
		// test expects discovery to be started again afterwards.
		Intent fromDiscovery = new Intent(RuntimeEnvironment.getApplication(), YunLoginActivity.class).putExtra("finish", "finsiDicovery");
		CloudApp.cloudLogin(fromDiscovery, "zhouba", "zb123456");
		TestApp.waitFor(() -> TestApp.started() != null);
		assertEquals(DiscoveryActivity.class.getName(), TestApp.started().getComponent().getClassName());
		assertEquals("zhouba", cloudUser().getUserName());
		// The login name is the display name held by the stub, not the typed account.
		assertEquals("周八", cloudUser().getLoginName());
	}

	@Test
	public void loginWithASchoolChosenSignsInThereAndOpensTheMainScreen() {
		CloudApp.cloudLogin(withSchool(YunLoginActivity.class, "http://127.0.0.1", "10001"), "zhouba", "zb123456");
		TestApp.waitFor(() -> TestApp.started() != null);
		assertEquals(NavigationDrawerActivity.class.getName(), TestApp.started().getComponent().getClassName());
		// With a service chosen, the school user cache, not the cloud one, gets the account and
		// the chosen service address.
		assertEquals("zhouba", VCache.getCacheUser(RuntimeEnvironment.getApplication()).getLoginName());
		assertEquals("http://127.0.0.1", VCache.getCacheUser(RuntimeEnvironment.getApplication()).getServiceUrl());
	}

	@Test
	public void loginWithASchoolUserLinksHimToTheCloudAccount() throws Exception {
		// A school user is signed in first. The test then expects the cloud link to record that
		// school account and its password rather than the cloud credentials.
		TestApp.loggedIn();
		CloudApp.cloudLogin(withSchool(YunLoginActivity.class, "http://127.0.0.1", "10001"), "zhouba", "zb123456");
		TestApp.waitFor(() -> TestApp.started() != null);
		assertEquals(NavigationDrawerActivity.class.getName(), TestApp.started().getComponent().getClassName());
		JSONObject link = relation("zhouba", "10001");
		assertEquals("zhangsan", link.getString("account"));
		assertEquals("123456", link.getString("password"));
	}

	@Test
	public void registrationChecksTheFormThenSignsUpAtTheCloudAndTheSchool() throws Exception {
		// Opened directly rather than through cloudLogin, so the register link is tapped before
		// any login.
		YunLoginActivity login = CloudApp.open(YunLoginActivity.class, withSchool(YunLoginActivity.class, "http://127.0.0.1", "10001"));
		login.findViewById(R.id.yun_register).performClick();
		// next() idles the main looper and opens the last started activity, which must be the
		// registration form.
		Activity form = CloudApp.next();
		assertTrue(form instanceof YunResgisterActivity);
		((EditText) form.findViewById(R.id.account)).setText("孙九");
		((EditText) form.findViewById(R.id.Email)).setText("sunjiu.example.com");
		((EditText) form.findViewById(R.id.pwd)).setText("sj123456");
		((EditText) form.findViewById(R.id.re_pwd)).setText("sj123456");
		form.findViewById(R.id.confirm_register_yun).performClick();
		// An address without an @ fails the format check, and the toast shows at once.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.Email)).setText("sunjiu@example.com");
		((EditText) form.findViewById(R.id.re_pwd)).setText("sj654321");
		form.findViewById(R.id.confirm_register_yun).performClick();
		// Differing passwords are refused next, which shows the corrected email passed its check.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.re_pwd)).setText("SJ123456");
		// This attempt is expected to pass the form checks and reach the stub, so the result is
		// polled.
		form.findViewById(R.id.confirm_register_yun).performClick();
		TestApp.waitFor(() -> TestApp.started() != null);
		assertEquals(NavigationDrawerActivity.class.getName(), TestApp.started().getComponent().getClassName());
		assertEquals("孙九", cloudUser().getLoginName());
		// Registration creates the school account named by the email, and the cloud link uses the
		// email as its account too.
		assertNotNull(StubServer.store().user(StubServer.store().schoolByNumber("10001"), "sunjiu@example.com"));
		assertEquals("sunjiu@example.com", relation("sunjiu@example.com", "10001").getString("account"));
		// Only the chosen service is linked; the other stub service number has no relation.
		assertNull(relation("sunjiu@example.com", "10002"));
	}
}
