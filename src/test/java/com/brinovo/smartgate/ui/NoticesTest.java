/*
 * Tests the notices list and the unread count that it shares with the home-page tile and
 * VNotifyService. setUp records how many notices the stub school was seeded with, and tearDown
 * uses that to cut the news array back and clear the user's read list. open reopens a drawer
 * screen and waits for the content fragment to change. notices waits until the list holds the
 * expected rows plus its carousel header, and homeCount reads the badge on the fifth tile. poll
 * starts the notice service once to refresh the unread count cached in VCache.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.service.VNotifyService;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.NewDetailActivity;
import com.brinovo.smartgate.ui.fragment.HomePageFragment;
import com.brinovo.smartgate.ui.fragment.UserNotifyMessageListFragment;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.ViewFlow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	private NavigationDrawerActivity main;
	private JSONObject school;
	/**
	 * The length of the news array before a test adds anything, used as the cut-off in tearDown.
	 */
	private int seeded;

	@Before
	public void setUp() throws Exception {
		TestApp.setUp();
		TestApp.loggedIn();
		school = StubServer.store().schoolByNumber("10001");
		seeded = school.getJSONArray("news").length();
		main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
	}

	/** The server as seeded: the added notices gone and zhangsan's notices unread again. */
	@After
	public void tearDown() throws Exception {
		JSONArray news = school.getJSONArray("news");
		// Removing at index seeded again and again drops every added notice, since each removal
		// shifts the later ones down.
		while (news.length() > seeded) {
			news.remove(seeded);
		}
		// Dropping readNews makes the seeded notices unread again for the next test.
		StubServer.store().user(school, "zhangsan").remove("readNews");
	}

	/** The menu's screen, opened anew from the drawer. */
	private Fragment open(String menu) {
		Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Every entry equal to the menu text is clicked; if none matches, the fragment does not
		// change and the wait below does not pass.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (menu.equals(drawer.getAdapter().getItem(i))) {
				drawer.performItemClick(null, i, i);
			}
		}
		// Comparing by identity with the fragment from before the click means that reopening the
		// same menu must still produce a new fragment.
		TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != before);
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private UserNotifyMessageListFragment notices(int rows) {
		UserNotifyMessageListFragment notices = (UserNotifyMessageListFragment) open("消息公告");
		// The single header is the carousel row, which shifts notice rows to adapter positions
		// starting at 1.
		TestApp.waitFor(() -> notices.getAdapter().getCount() == rows && notices.getListView().getHeaderViewsCount() == 1);
		return notices;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The "消息公告" tile's unread count on the home page, opened anew. */
	private String homeCount() {
		assertTrue(open("首页") instanceof HomePageFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		TestApp.waitFor(() -> pager.getChildCount() > 0);
		GridView tiles = (GridView) pager.getChildAt(0).findViewById(R.id.gv_homepage_gridview);
		// More than four children means the fifth tile, at index 4, has been laid out.
		TestApp.waitFor(() -> tiles.getChildCount() > 4);
		assertEquals("消息公告", text(tiles.getChildAt(4), R.id.tv_homePage_Name));
		return text(tiles.getChildAt(4), R.id.tv_msg_count);
	}

	/** The notice service's count of unread notices, as it polls when it starts. */
	private void poll(int unread) {
		// create() alone is expected to make the service poll; destroying it once the count is
		// seen stops it from running on.
		ServiceController<VNotifyService> service = Robolectric.buildService(VNotifyService.class).create();
		TestApp.waitFor(() -> VCache.getNewsUnreadCount(main) == unread);
		service.destroy();
	}

	@Test
	public void noticesShowNewestFirstWithTheCarouselAndPageByTwenty() throws Exception {
		// Twenty older notices are added to the three seeded ones, 23 in all, which is more than
		// one page of twenty. The first page therefore ends at position 20 with the seventeenth
		// old notice, the one numbered 4.
		for (int i = 1; i <= 20; i++) {
			school.getJSONArray("news").put(new JSONObject().put("news_uid", "old-" + i)
					.put("news_subject", "旧公告" + i).put("news_content", "<p>旧</p>")
					.put("create_time", String.format("2023-01-%02d 08:00:00", i)).put("img_url", ""));
		}
		UserNotifyMessageListFragment notices = notices(20);
		ListView list = notices.getListView();
		// Position 1 is the newest notice, because position 0 is the carousel header.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("图书馆开放时间调整", text(first, R.id.new_reports_title));
		assertEquals("图书馆周末开放至晚上九点。", text(first, R.id.new_reports_content).trim());
		// The type marker is visible here while the notice is unread; after it is read, the second
		// test expects it to be invisible.
		assertEquals(View.VISIBLE, first.findViewById(R.id.new_reports_type).getVisibility());
		assertEquals("旧公告4", text(list.getAdapter().getView(20, null, list), R.id.new_reports_title));

		ViewFlow carousel = (ViewFlow) list.getAdapter().getView(0, null, list).findViewById(R.id.viewflow);
		TestApp.waitFor(() -> carousel.getSelectedView() != null);
		assertEquals("新学期开课通知", text(carousel.getSelectedView(), R.id.tv_title_flow2));

		// The last adapter position is the footer, and clicking it loads the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		list.performItemClick(footer, list.getAdapter().getCount() - 1, 0);
		TestApp.waitFor(() -> notices.getAdapter().getCount() == 23);
		// After the second page the list holds 23 notices, and position 23 is the oldest one
		// added.
		assertEquals("旧公告1", text(list.getAdapter().getView(23, null, list), R.id.new_reports_title));
		assertEquals("加载更多", text(footer, R.id.pulldown_footer_text));
		list.performItemClick(footer, list.getAdapter().getCount() - 1, 0);
		// Another click finds nothing further, so the footer text changes and the count stays at
		// 23.
		TestApp.waitFor(() -> "已经加载完全".equals(text(footer, R.id.pulldown_footer_text)));
		assertEquals(23, notices.getAdapter().getCount());
	}

	@Test
	public void tapOpensTheNoticeAndReadingItLowersTheHomeCount() {
		poll(3);
		assertEquals("3", homeCount());

		ListView list = notices(3).getListView();
		// Position 2 is the second notice; opening it in NewDetailActivity is what the second poll
		// then counts as read, lowering the count from 3 to 2.
		list.performItemClick(null, 2, 2);
		NewDetailActivity detail = (NewDetailActivity) TestApp.next();
		TestApp.waitFor(() -> "期中考试安排".equals(text(detail.getWindow().getDecorView(), R.id.tv_news_title)));
		assertEquals("教务处", text(detail.getWindow().getDecorView(), R.id.tv_news_creator));

		poll(2);
		list = notices(3).getListView();
		// The row that was read now has its unread marker invisible, and the home badge follows
		// the polled count.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.new_reports_type).getVisibility());
		assertEquals("2", homeCount());
	}
}
