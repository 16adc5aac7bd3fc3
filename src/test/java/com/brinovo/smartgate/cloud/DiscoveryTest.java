package com.brinovo.smartgate.cloud;

import static com.brinovo.smartgate.cloud.CloudApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.ImageHash;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.DiscoveryActivity;
import com.brinovo.smartgate.ui.activity.DiscoveryDetailActivity;
import com.brinovo.smartgate.ui.activity.DiscoverySearchResultActivity;
import com.brinovo.smartgate.ui.activity.LoginServiceActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	private Activity discovery;
	private View content;

	@Before
	public void setUp() throws Exception {
		CloudApp.setUp();
		LoginServiceActivity school = CloudApp.open(LoginServiceActivity.class, null);
		school.findViewById(R.id.not_service_num).performClick();
		discovery = CloudApp.next();
		content = discovery.findViewById(R.id.fl_discovery_content);
	}

	@After
	public void tearDown() {
		CloudApp.tearDown();
	}

	private GridView grid(int count) {
		TestApp.waitFor(() -> content.findViewById(R.id.mgv_body) != null
				&& ((GridView) content.findViewById(R.id.mgv_body)).getAdapter().getCount() == count);
		return (GridView) content.findViewById(R.id.mgv_body);
	}

	@Test
	public void noServiceNumberLinkOpensTheHomeTabWithCarouselAndServices() {
		assertTrue(discovery instanceof DiscoveryActivity);
		ListView categories = (ListView) discovery.findViewById(R.id.lv_catalog_left);
		TestApp.waitFor(() -> categories.getAdapter().getCount() == 2);
		grid(3);
		assertTrue(texts(content.findViewById(R.id.viewflow)).contains("远航驾驶培训中心"));
		assertTrue(texts(content.findViewById(R.id.mgv_body)).containsAll(Arrays.asList(
				"博睿职业培训学院", "城南职业技术学校", "1人在学", "远航驾驶培训中心", "35人在学")));
	}

	@Test
	public void mainScreenDrawerListsDiscoveryAndOpensIt() {
		TestApp.loggedIn();
		NavigationDrawerActivity main = CloudApp.open(NavigationDrawerActivity.class, null);
		TestApp.choose(main, "发现");
		assertEquals(DiscoveryActivity.class.getName(), TestApp.started().getComponent().getClassName());
	}

	@Test
	public void categoryTabListsAllServicesThenTheChosenCategorys() {
		discovery.findViewById(R.id.tv_discovery_catalog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView categories = (ListView) discovery.findViewById(R.id.lv_catalog_left);
		TestApp.waitFor(() -> categories.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, categories.getVisibility());
		grid(3);
		categories.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("城南职业技术学校", "1人在学"), texts(grid(1)).subList(0, 2));
	}

	@Test
	public void moreServicesThanAPageLoadFromTheFooterOnTheCategoryAndHomeTabs() throws Exception {
		grid(3);
		CloudApp.moreServices(48);
		discovery.findViewById(R.id.tv_discovery_catalog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		grid(50);
		CloudApp.more(content);
		grid(51);
		discovery.findViewById(R.id.tv_discovery_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		grid(10);
		CloudApp.more(content);
		grid(20);
	}

	@Test
	public void searchShowsTheMatchingServices() throws Exception {
		discovery.findViewById(R.id.iv_find_search).performClick();
		AutoCompleteTextView keys = (AutoCompleteTextView) discovery.findViewById(R.id.tv_search_keys);
		keys.setText("培训");
		keys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity result = CloudApp.next();
		assertTrue(result instanceof DiscoverySearchResultActivity);
		content = result.findViewById(R.id.pbv_discovery_content);
		assertTrue(texts(grid(2)).containsAll(Arrays.asList("博睿职业培训学院", "远航驾驶培训中心")));
	}

	@Test
	public void serviceDetailShowsTheServerDataAndCachesScreenshots() throws Exception {
		grid(3).performItemClick(null, 0, 0);
		Activity detail = CloudApp.next();
		assertTrue(detail instanceof DiscoveryDetailActivity);
		TextView name = (TextView) detail.findViewById(R.id.tv_head_name);
		TestApp.waitFor(() -> name.getText().length() > 0);
		assertEquals("博睿职业培训学院", name.getText().toString());
		int users = StubServer.store().schoolByNumber("10001").getJSONArray("users").length();
		assertEquals(users + "人在学", ((TextView) detail.findViewById(R.id.tv_head_num)).getText().toString());
		assertEquals("10001", ((TextView) detail.findViewById(R.id.tv_service_number)).getText().toString());
		assertEquals("职业培训", ((TextView) detail.findViewById(R.id.tv_service_classification)).getText().toString());
		assertEquals("面向企业员工的在线职业培训。", ((TextView) detail.findViewById(R.id.tv_description)).getText().toString());
		assertEquals("进入", ((TextView) detail.findViewById(R.id.tv_head_entry)).getText().toString());
		File shot = new File(GlobalParams.dir_app + "/.serviceimg/"
				+ ImageHash.mixHashStr("http://cloudservice.example/upload/shot/10001-2.png"));
		TestApp.waitFor(shot::exists);
	}

	@Test
	public void carouselImageOpensItsServiceDetail() {
		grid(3);
		View flow = content.findViewById(R.id.viewflow);
		flow.findViewById(R.id.show_image).performClick();
		Intent opened = TestApp.started();
		assertEquals(DiscoveryDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(Arrays.asList("10001", "20001").contains(opened.getStringExtra("serviceno")));
	}
}
