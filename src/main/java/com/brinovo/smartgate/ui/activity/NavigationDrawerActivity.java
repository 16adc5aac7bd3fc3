/*
 * Main screen built around a navigation drawer. The drawer lists the cached user's server menu
 * entries, then a group-chat entry when the user has a domain, then fixed entries for discovery,
 * offline cache and settings. Picking a server entry either opens a third-party app or URL, or
 * swaps the matching fragment into the content frame. It also sets which title-bar controls
 * (search box, finished button, search icon) are visible. menuFlag holds the current page and is
 * read by the click, search and activity-result handlers; it stays null until a page is selected.
 * Hosted fragments call back through onItemClick and onClick to switch page or change the title.
 */
package com.brinovo.smartgate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SPullLoadListFragment;
import com.brinovo.smartgate.entity.AppInfoMessage;
import com.brinovo.smartgate.entity.MenuMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.service.XmppService;
import com.brinovo.smartgate.ui.fragment.CalendarFragment;
import com.brinovo.smartgate.ui.fragment.ChatGroupListFragment;
import com.brinovo.smartgate.ui.fragment.CourseCenterFragment;
import com.brinovo.smartgate.ui.fragment.CourseListFragment;
import com.brinovo.smartgate.ui.fragment.ExamListFragment;
import com.brinovo.smartgate.ui.fragment.ForumFirstListFragment;
import com.brinovo.smartgate.ui.fragment.HomePageFragment;
import com.brinovo.smartgate.ui.fragment.MyInfoFragment;
import com.brinovo.smartgate.ui.fragment.QuestionnaireListFragment;
import com.brinovo.smartgate.ui.fragment.SuggestionFragment;
import com.brinovo.smartgate.ui.fragment.TrainingCourseFragment;
import com.brinovo.smartgate.ui.fragment.UserNotifyMessageListFragment;
import com.brinovo.smartgate.utils.IntentPartner;
import com.brinovo.smartgate.utils.ScreenManager;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 主页面：侧滑菜单列出用户的菜单
 */
public class NavigationDrawerActivity extends BaseWorkerFragmentActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener,
		HomePageFragment.Callback, CalendarFragment.Callback, TextView.OnEditorActionListener {

	// EntityFactory drops the server's "群互动" menu; the drawer lists it when the school has a chat server
	private static final String CHAT = "群互动";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private TextView tv_title;
	/**
	 * Flag of the page shown now. It decides which title-bar controls appear and what a search or
	 * button click does.
	 */
	private String menuFlag;
	private View iv_commontitle_finished, iv_find_search, layout_commontitle_search;
	private TextView tv_search_keys;
	private VUser user;
	/**
	 * Server menu entries in drawer order; index i here is drawer position i, which onItemClick
	 * relies on.
	 */
	private List<AppInfoMessage> menus = new ArrayList<AppInfoMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_drawer);
		// Registers this activity with ScreenManager's activity stack.
		ScreenManager.getScreenManager().pushActivity(this);
		user = VCache.getCacheUser(this);
		initActionbarView();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		List<String> names = new ArrayList<String>();
		if (user.getAPPInfo() != null) {
			// Copying into a TreeMap orders the menu groups by their integer keys, so the drawer
			// order does not depend on the source map's iteration order.
			for (MenuMessage menu : new TreeMap<Integer, MenuMessage>(user.getAPPInfo()).values()) {
				for (AppInfoMessage app : menu.getAppInfo()) {
					menus.add(app);
					names.add(app.getMenuChildtName());
				}
			}
		}
		// A non-empty domain both adds the chat entry and starts XmppService.
		if (!TextUtils.isEmpty(user.getDoMain())) {
			names.add(CHAT);
			startService(new Intent(this, XmppService.class));
		}
		names.add("发现"); // EntityFactory drops the server's "发现" menu; the drawer lists it last
		names.add("离线缓存");
		names.add(getString(R.string.setting));
		// The fixed entries come after the server menus, so onItemClick recognises positions at or
		// past menus.size() by their label text.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		mDrawerList.setOnItemClickListener(this);
		// The page to open comes from the "positionType" extra and defaults to the user's own
		// positionType.
		int positionType = getIntent().getIntExtra("positionType", user.getPositionType());
		if (getIntent().getIntExtra("id", 0) == 2) {
			// 群聊消息的通知（NotifyManager的id 2，positionType和公告一样是4）
			selectItem(CHAT, CHAT);
			return;
		}
		// Opens the first menu whose flag equals positionType; for example, positionType 3 opens
		// the entry with flag "3". If none matches, no fragment is added and only the title is
		// set.
		for (AppInfoMessage app : menus) {
			if (String.valueOf(positionType).equals(app.getMenuFlag())) {
				selectItem(app);
				return;
			}
		}
		tv_title.setText(user.getFirstMenuName());
	}

	private void initActionbarView() {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		View customView = LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		ImageView iv_commontitle_left = (ImageView) customView.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.VISIBLE);
		iv_commontitle_left.setOnClickListener(this);
		tv_title = (TextView) customView.findViewById(R.id.tv_commontitle_center_title);
		// 论坛页：搜索帖子；考试页、问卷页：已参加的考试/问卷、搜索考试/问卷；我的课程：已完成学习；课程中心：课程搜索
		iv_commontitle_finished = customView.findViewById(R.id.iv_commontitle_finished);
		iv_commontitle_finished.setOnClickListener(this);
		iv_find_search = customView.findViewById(R.id.iv_find_search);
		iv_find_search.setOnClickListener(this);
		layout_commontitle_search = customView.findViewById(R.id.layout_commontitle_search);
		tv_search_keys = (TextView) customView.findViewById(R.id.tv_search_keys);
		tv_search_keys.setOnEditorActionListener(this);
		getActionBar().setCustomView(customView);
	}

	// 菜单标识对应的页面
	private Fragment createFragment(String menuFlag) {
		// Unknown flags return null; selectItem then keeps the current fragment but still updates
		// the title and menuFlag. Flag "9" needs that menu's app URL, so it searches menus and
		// also returns null when no entry carries the flag.
		switch (menuFlag) {
		case "-1":
			return HomePageFragment.newInstance();
		// 课程页每次新建：getInstance()的单例会仍属于之前的主页面
		case "1":
			return new CourseListFragment();
		case "2":
			return new CourseCenterFragment();
		case "3":
			return ExamListFragment.newInstance();
		case "4":
			return UserNotifyMessageListFragment.newInstance();
		case "5":
			return QuestionnaireListFragment.newInstance();
		case "6":
			return ForumFirstListFragment.newInstance();
		case "7":
			return CalendarFragment.newInstance(0, 0, true);
		case "8":
			return MyInfoFragment.newInstance(user);
		case "10":
			return TrainingCourseFragment.newInstance();
		case CHAT:
			return ChatGroupListFragment.getInstance();
		case "9":
			for (AppInfoMessage app : menus) {
				if (menuFlag.equals(app.getMenuFlag())) {
					return SuggestionFragment.newInstance(app.getAppUrl());
				}
			}
			return null;
		default:
			return null;
		}
	}

	private void selectItem(AppInfoMessage app) {
		// Third-party entries (isThird "1") leave this screen. A non-empty app name opens that
		// app, otherwise the app URL is opened. The current page, title and menuFlag stay
		// unchanged.
		if ("1".equals(app.getIsThird())) {
			if (!TextUtils.isEmpty(app.getAppName())) {
				VersionUtils.openApp(this, app.getAppName());
			} else {
				VersionUtils.openNetUrl(app.getAppUrl(), this);
			}
			return;
		}
		selectItem(app.getMenuFlag(), app.getMenuChildtName());
	}

	/**
	 * Replaces the content frame only when a fragment exists, then sets the title and menuFlag and
	 * chooses the title-bar controls. The search box shows for "6", "1", "2" and chat; the
	 * finished button for "3", "5" and "1"; the search icon for "3", "5" and "2".
	 */
	private void selectItem(String menuFlag, String title) {
		Fragment fragment = createFragment(menuFlag);
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
		tv_title.setText(title);
		this.menuFlag = menuFlag;
		showSearch("6".equals(menuFlag) || "1".equals(menuFlag) || "2".equals(menuFlag) || CHAT.equals(menuFlag));
		boolean exams = "3".equals(menuFlag) || "5".equals(menuFlag);
		iv_commontitle_finished.setVisibility(exams || "1".equals(menuFlag) ? View.VISIBLE : View.GONE);
		iv_find_search.setVisibility(exams || "2".equals(menuFlag) ? View.VISIBLE : View.GONE);
	}

	private void showSearch(boolean show) {
		layout_commontitle_search.setVisibility(show ? View.VISIBLE : View.GONE);
		tv_title.setVisibility(show ? View.GONE : View.VISIBLE);
		// Clearing the text means each time the box is shown or hidden it starts empty.
		tv_search_keys.setText("");
	}

	// 搜索框输入关键字后：考试页搜索考试，问卷页搜索问卷，论坛页搜索帖子；我的课程、课程中心、群聊按关键字过滤列表（空则全部）
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Chat and both course pages broadcast even an empty condition. Other pages return false
		// on empty input, so nothing opens.
		String condition = tv_search_keys.getText().toString().trim();
		if (CHAT.equals(menuFlag)) {
			sendBroadcast(new Intent("group_search").putExtra("condition", condition));
			return true;
		}
		if ("1".equals(menuFlag) || "2".equals(menuFlag)) {
			sendBroadcast(new Intent("1".equals(menuFlag) ? "myCoursesSearch" : "courseCenterSearch")
					.putExtra("condition", condition));
			return true;
		}
		if (TextUtils.isEmpty(condition)) {
			return false;
		}
		if ("3".equals(menuFlag) || "5".equals(menuFlag)) {
			// The search box is hidden before the exam or questionnaire search opens; the keyword
			// travels in the "type" extra.
			showSearch(false);
			startActivity(new Intent(this, "5".equals(menuFlag) ? QuestionnaireSearchActivity.class : ExamSearchActivity.class)
					.putExtra("type", condition));
		} else {
			// Any other page with the box visible, such as the forum "6", opens the general search
			// result screen.
			startActivity(new Intent(this, SearchResultActivity.class)
					.putExtra(IntentPartner.EXTRA_EDITCONTENT, condition));
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 考试、问卷提交后刷新列表（ExamFragment以99启动ExamDoingActivity，QuestionnaireListAdapter以98启动QuestionnaireDoingActivity）
		if ((requestCode == 99 || requestCode == 98) && resultCode == RESULT_OK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Only pages that extend SPullLoadListFragment are reloaded; any other current page
			// ignores the result.
			if (fragment instanceof SPullLoadListFragment) {
				((SPullLoadListFragment<?>) fragment).forceLoad();
			}
		}
	}

	@Override
	public void onItemClick(int menuFlag, String newsSubject) {
		for (AppInfoMessage app : menus) {
			if (String.valueOf(menuFlag).equals(app.getMenuFlag())) {
				selectItem(app);
				return;
			}
		}
		selectItem(String.valueOf(menuFlag), newsSubject);
	}

	// 日程页显示的年月
	@Override
	public void onClick(String date, int month, int year, boolean isShowToday) {
		tv_title.setText(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions below menus.size() map one-to-one onto menus; later positions are told apart
		// by their label.
		if (position < menus.size()) {
			selectItem(menus.get(position));
		} else if (CHAT.equals(parent.getItemAtPosition(position))) {
			selectItem(CHAT, CHAT);
		} else if ("发现".equals(parent.getItemAtPosition(position))) {
			startActivity(new Intent(this, DiscoveryActivity.class));
		} else if ("离线缓存".equals(parent.getItemAtPosition(position))) {
			startActivity(new Intent(this, CourseDownloadActivity.class));
		} else {
			// Settings is the last label, so any remaining position lands here.
			startActivity(new Intent(this, SettingActivity.class));
		}
		// The drawer closes after every choice, including those that start another activity.
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onClick(View v) {
		// The finished button opens the questionnaire, learned-course or finished-exam list
		// depending on menuFlag; the exam list is the fallback.
		if (v == iv_commontitle_finished) {
			startActivity(new Intent(this, "5".equals(menuFlag) ? QuestionnaireFinshedActivity.class
					: "1".equals(menuFlag) ? CourseLearnedActivity.class : ExamFinshedActivity.class));
		} else if (v == iv_find_search && "2".equals(menuFlag)) {
			startActivity(new Intent(this, CourseCenterActivity.class));
		} else if (v == iv_find_search) {
			showSearch(layout_commontitle_search.getVisibility() != View.VISIBLE);
		} else if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}
}
