/*
 * Exercises the discovery screen's Services tab and the add-service and service-detail screens
 * against the stub server. The tests cover listing a user's services, paging them, entering a
 * school through a linked account, and adding services by number or domain. Each test gets fresh
 * app state from CloudApp.setUp and tearDown. Tests that need the tab go through services, which
 * opens the discovery screen once per test and keeps it in discovery. Entering a school is checked
 * through the started activity's intent and the user cached in VCache.
 */
package com.brinovo.smartgate.cloud;

import static com.brinovo.smartgate.cloud.CloudApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.DiscoveryActivity;
import com.brinovo.smartgate.ui.activity.DiscoveryDetailActivity;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.YunLoginActivity;
import com.brinovo.smartgate.ui.activity.addServiceActivity;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Set on first use by services so that later calls reuse the same screen; it is null at the
	 * start of each test.
	 */
	private DiscoveryActivity discovery;

	@Before
	public void setUp() {
		CloudApp.setUp();
	}

	@After
	public void tearDown() {
		CloudApp.tearDown();
	}

	/** The Services tab of the discovery screen once its grid shows this many services. */
	private GridView services(int count) {
		// The tab is opened only once; later calls just wait for the grid to reach the new count,
		// as in services(50) followed by services(51) after loading more.
		if (discovery == null) {
			discovery = CloudApp.discovery();
			discovery.findViewById(R.id.tv_discovery_service).performClick();
			// Idling the main looper runs the work the click posted, so the tab content exists
			// before the wait starts.
			shadowOf(Looper.getMainLooper()).idle();
		}
		View content = discovery.findViewById(R.id.fl_discovery_content);
		// The grid is looked up inside the condition, so the wait passes only when a grid exists
		// and its adapter holds exactly count items.
		TestApp.waitFor(() -> content.findViewById(R.id.mgv_body) != null
				&& ((GridView) content.findViewById(R.id.mgv_body)).getAdapter().getCount() == count);
		return (GridView) content.findViewById(R.id.mgv_body);
	}

	/**
	 * The user cached for the school, which entering a service overwrites; tests read its login
	 * name to see which account was used.
	 */
	private static VUser schoolUser() {
		return VCache.getCacheUser(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds the extras DiscoveryDetailActivity is opened with: service number, server URL and
	 * company name, plus an empty password and account.
	 */
	private static Intent detail(String serviceno, String serverUrl, String companyName) {
		return new Intent(RuntimeEnvironment.getApplication(), DiscoveryDetailActivity.class).putExtra("serviceno", serviceno)
				.putExtra("server_url", serverUrl).putExtra("password", "").putExtra("accountno", "").putExtra("companyName", companyName);
	}

	@Test
	public void servicesTabAsksForTheCloudLoginFirst() {
		// With no cloud login, clicking the tab starts YunLoginActivity with type noservice
		// instead of showing the grid.
		CloudApp.discovery().findViewById(R.id.tv_discovery_service).performClick();
		Intent login = TestApp.started();
		assertEquals(YunLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("noservice", login.getStringExtra("type"));
	}

	@Test
	public void myServicesAreKeptLocallyAndEnteredWithTheLinkedAccount() {
		// chenliu's service list on the stub holds one school whose linked account is wangwu, and
		// the list is also written to the local SchoolDao.
		CloudApp.cloudLoggedIn("chenliu", "cl123456");
		GridView grid = services(1);
		assertTrue(texts(grid).contains("城南职业技术学校"));
		assertTrue(texts(discovery.findViewById(R.id.fl_discovery_content)).contains("+ 添加服务"));
		List<ServiceInfoBean> kept = new SchoolDao(discovery).findAll();
		assertEquals("http://localhost", kept.get(0).getServiceUrl());
		assertEquals("wangwu", kept.get(0).getAccount());

		// Entering from the item's iv_entry logs into the school as the linked account wangwu, not
		// as the cloud user chenliu.
		grid.getChildAt(0).findViewById(R.id.iv_entry).performClick();
		TestApp.waitFor(() -> TestApp.started() != null);
		assertEquals(NavigationDrawerActivity.class.getName(), TestApp.started().getComponent().getClassName());
		assertEquals("wangwu", schoolUser().getLoginName());
		assertEquals("http://localhost", schoolUser().getServiceUrl());
	}

	@Test
	public void myServicesLongerThanAPageLoadTheRestFromTheFooter() throws Exception {
		// Adds 50 services to chenliu's existing one, so the first page shows 50 and the footer's
		// load brings the 51st.
		CloudApp.moreServices(50);
		CloudApp.cloudLoggedIn("chenliu", "cl123456");
		services(50);
		CloudApp.more(discovery.findViewById(R.id.fl_discovery_content));
		services(51);
	}

	@Test
	public void myServicesDetailPageEntersWithTheLinkedAccount() throws Exception {
		CloudApp.cloudLoggedIn("chenliu", "cl123456");
		GridView grid = services(1);
		// Clicking the item opens the detail page instead of entering; entry then happens from its
		// header.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity detail = CloudApp.next();
		detail.findViewById(R.id.tv_head_entry).performClick();
		TestApp.waitFor(detail::isFinishing);
		assertEquals(NavigationDrawerActivity.class.getName(), TestApp.started().getComponent().getClassName());
		assertEquals("wangwu", schoolUser().getLoginName());
	}

	@Test
	public void serviceAddedByNumberIsEnteredByRegisteringTheCloudUserThere() throws Exception {
		CloudApp.cloudLoggedIn("wuyi", "wy123456");
		// wuyi starts with no services, so this waits for an empty grid before the add button is
		// used.
		services(0);
		discovery.findViewById(R.id.tv_addservice).performClick();
		Activity add = CloudApp.next();
		((EditText) add.findViewById(R.id.account)).setText("10001");
		add.findViewById(R.id.login).performClick();
		TestApp.waitFor(add::isFinishing);
		// findByNum confirms that number 10001 was saved locally before the discovery screen is
		// resumed to reload its list.
		assertTrue(new SchoolDao(add).findByNum("10001"));
		CloudApp.resume(discovery);

		services(1).getChildAt(0).findViewById(R.id.iv_entry).performClick();
		TestApp.waitFor(() -> TestApp.started() != null);
		assertEquals(NavigationDrawerActivity.class.getName(), TestApp.started().getComponent().getClassName());
		// With no linked account, the cloud user wuyi is registered at the school under the same
		// name, and relation shows the link now stored on the stub.
		assertEquals("wuyi", schoolUser().getLoginName());
		assertEquals("吴一", schoolUser().getUserName());
		assertEquals("wuyi", CloudAccountTest.relation("wuyi", "10001").getString("account"));
	}

	@Test
	public void addServiceTakesADomainAndRefusesOnesAlreadyThere() throws Exception {
		CloudApp.cloudLoggedIn("chenliu", "cl123456");
		services(1);
		discovery.findViewById(R.id.tv_addservice).performClick();
		Activity add = CloudApp.next();
		assertTrue(add instanceof addServiceActivity);
		EditText input = (EditText) add.findViewById(R.id.account);
		// 10002 is chenliu's existing school, so the add screen refuses it at once with a toast
		// and stays open.
		input.setText("10002");
		add.findViewById(R.id.login).performClick();
		assertEquals("已经存在", ShadowToast.getTextOfLatestToast());

		input.setText("127.0.0.1");
		add.findViewById(R.id.login).performClick();
		TestApp.waitFor(add::isFinishing);
		SchoolDao schools = new SchoolDao(add);
		assertTrue(schools.find("http://127.0.0.1"));
		assertEquals("127.0.0.1", add.getSharedPreferences("volvo_prefence", 0).getString("num", ""));

		discovery.findViewById(R.id.tv_addservice).performClick();
		Activity again = CloudApp.next();
		((EditText) again.findViewById(R.id.account)).setText("localhost");
		again.findViewById(R.id.login).performClick();
		TestApp.waitFor(again::isFinishing);
		assertEquals("你添加的账号已经存在", ShadowToast.getTextOfLatestToast());
		assertEquals(2, schools.findAll().size());
	}

	@Test
	public void detailEntryRegistersAndLinksTheCloudUserAtTheSchool() throws Exception {
		// zhouba has no account at school 10001, so entering from the detail page creates one on
		// the stub and links it; both are checked through the store and relation.
		CloudApp.cloudLoggedIn("zhouba", "zb123456");
		Activity detail = CloudApp.open(DiscoveryDetailActivity.class, detail("10001", "http://127.0.0.1", "博睿职业培训学院"));
		detail.findViewById(R.id.tv_head_entry).performClick();
		TestApp.waitFor(detail::isFinishing);
		assertEquals(NavigationDrawerActivity.class.getName(), TestApp.started().getComponent().getClassName());
		assertEquals("zhouba", schoolUser().getLoginName());
		assertEquals("zhouba", CloudAccountTest.relation("zhouba", "10001").getString("account"));
		assertTrue(StubServer.store().user(StubServer.store().schoolByNumber("10001"), "zhouba") != null);
	}

	@Test
	public void detailEntryAsksForTheCloudLoginOrFallsBackToTheSchoolLogin() throws Exception {
		// Without a cloud login, the header entry starts the cloud login carrying the service
		// number; clearing the recorded intents afterwards lets started() see only the second
		// click.
		Activity detail = CloudApp.open(DiscoveryDetailActivity.class, detail("10002", "http://localhost", "城南职业技术学校"));
		detail.findViewById(R.id.tv_head_entry).performClick();
		Intent login = TestApp.started();
		assertEquals(YunLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("10002", login.getStringExtra("serviceno"));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// Logged in as zhouba, school 10002 leads to that school's own LoginActivity with its URL
		// and number instead of entering directly.
		CloudApp.cloudLoggedIn("zhouba", "zb123456");
		detail.findViewById(R.id.tv_head_entry).performClick();
		TestApp.waitFor(() -> TestApp.started() != null);
		Intent school = TestApp.started();
		assertEquals(LoginActivity.class.getName(), school.getComponent().getClassName());
		assertEquals("http://localhost", school.getStringExtra("serviceurl"));
		assertEquals("10002", school.getStringExtra("num"));
	}
}
