/*
 * Opens NavigationDrawerActivity for a logged-in user and checks the drawer, the home page's
 * tiles, and how drawer entries and the positionType extra choose the screen shown. Each check of
 * which screen is showing reads the title bar text through title(). setUp builds a fresh activity
 * for each test and keeps its drawer list; a test may rebuild main with a different intent.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.fragment.HomePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private NavigationDrawerActivity main;
	private ListView drawer;

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
		main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
		drawer = (ListView) main.findViewById(R.id.left_drawer);
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.tv_commontitle_center_title)).getText().toString();
	}


	@Test
	public void homePageShowsTheServersTilesAndATileOpensItsScreen() {
		assertEquals(16, drawer.getAdapter().getCount());
		assertEquals("首页", title());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomePageFragment);

		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		// Pages are added only after the home fragment has loaded its tiles, so the first page is
		// awaited before its grid is read.
		TestApp.waitFor(() -> pager.getChildCount() > 0);
		GridView tiles = (GridView) pager.getChildAt(0).findViewById(R.id.gv_homepage_gridview);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(6, tiles.getAdapter().getCount());
		// Position 1 picks the second tile; the view argument is null, and the click is still
		// expected to switch the screen.
		tiles.performItemClick(null, 1, 1);
		assertEquals("课程中心", title());
	}

	@Test
	public void drawerChildShowsItsNameAndPositionTypeChoosesTheFirstScreen() {
		TestApp.choose(main, "消息公告");
		assertEquals("消息公告", title());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerActivity.class)
				.putExtra("positionType", 3);
		// Rebuilding the activity with positionType 3 makes the exam screen show first instead of
		// the home page.
		main = Robolectric.buildActivity(NavigationDrawerActivity.class, intent).setup().get();
		assertEquals("考试", title());
	}

	@Test
	public void thirdPartyEntryOpensItsUrl() {
		TestApp.choose(main, "校园网");
		// This entry starts an ACTION_VIEW intent for the site's URL instead of switching to a
		// screen inside the app.
		Intent opened = TestApp.started();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/third/index.html", opened.getDataString());
	}
}
