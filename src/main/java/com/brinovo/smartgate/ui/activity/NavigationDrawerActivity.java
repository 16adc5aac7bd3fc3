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
import com.brinovo.smartgate.entity.AppInfoMessage;
import com.brinovo.smartgate.entity.MenuMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.service.XmppService;
import com.brinovo.smartgate.ui.fragment.CalendarFragment;
import com.brinovo.smartgate.ui.fragment.ChatGroupListFragment;
import com.brinovo.smartgate.ui.fragment.ForumFirstListFragment;
import com.brinovo.smartgate.ui.fragment.HomePageFragment;
import com.brinovo.smartgate.ui.fragment.MyInfoFragment;
import com.brinovo.smartgate.ui.fragment.SuggestionFragment;
import com.brinovo.smartgate.ui.fragment.UserNotifyMessageListFragment;
import com.brinovo.smartgate.utils.IntentPartner;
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
	// 论坛页的帖子搜索框，群聊页的群名搜索框
	private View layout_commontitle_search;
	private TextView tv_search_keys;
	private VUser user;
	private List<AppInfoMessage> menus = new ArrayList<AppInfoMessage>();
	private String menuFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_drawer);
		user = VCache.getCacheUser(this);
		initActionbarView();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		List<String> names = new ArrayList<String>();
		if (user.getAPPInfo() != null) {
			for (MenuMessage menu : new TreeMap<Integer, MenuMessage>(user.getAPPInfo()).values()) {
				for (AppInfoMessage app : menu.getAppInfo()) {
					menus.add(app);
					names.add(app.getMenuChildtName());
				}
			}
		}
		if (!TextUtils.isEmpty(user.getDoMain())) {
			names.add(CHAT);
			startService(new Intent(this, XmppService.class));
		}
		names.add("发现"); // EntityFactory drops the server's "发现" menu; the drawer lists it last
		names.add(getString(R.string.setting));
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		mDrawerList.setOnItemClickListener(this);
		int positionType = getIntent().getIntExtra("positionType", user.getPositionType());
		if (getIntent().getIntExtra("id", 0) == 2) {
			// 群聊消息的通知（NotifyManager的id 2，positionType和公告一样是4）
			selectItem(CHAT, CHAT);
			return;
		}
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
		layout_commontitle_search = customView.findViewById(R.id.layout_commontitle_search);
		tv_search_keys = (TextView) customView.findViewById(R.id.tv_search_keys);
		tv_search_keys.setOnEditorActionListener(this);
		getActionBar().setCustomView(customView);
	}

	// 菜单标识对应的页面
	private Fragment createFragment(String menuFlag) {
		switch (menuFlag) {
		case "-1":
			return HomePageFragment.newInstance();
		case "4":
			return UserNotifyMessageListFragment.newInstance();
		case "6":
			return ForumFirstListFragment.newInstance();
		case "7":
			return CalendarFragment.newInstance(0, 0, true);
		case "8":
			return MyInfoFragment.newInstance(user);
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

	private void selectItem(String menuFlag, String title) {
		Fragment fragment = createFragment(menuFlag);
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
		tv_title.setText(title);
		this.menuFlag = menuFlag;
		layout_commontitle_search.setVisibility("6".equals(menuFlag) || CHAT.equals(menuFlag) ? View.VISIBLE : View.GONE);
	}

	// 搜索框输入关键字后搜索论坛帖子，群聊页按群名过滤群列表
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String editContent = tv_search_keys.getText().toString().trim();
		if (CHAT.equals(menuFlag)) {
			Intent search = new Intent("group_search");
			search.putExtra("condition", editContent);
			sendBroadcast(search);
			return true;
		}
		if (TextUtils.isEmpty(editContent)) {
			return false;
		}
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra(IntentPartner.EXTRA_EDITCONTENT, editContent);
		startActivity(intent);
		return true;
	}

	@Override
	public void onItemClick(int menuFlag, String newsSubject) {
		selectItem(String.valueOf(menuFlag), newsSubject);
	}

	// 日程页显示的年月
	@Override
	public void onClick(String date, int month, int year, boolean isShowToday) {
		tv_title.setText(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < menus.size()) {
			selectItem(menus.get(position));
		} else if (CHAT.equals(parent.getItemAtPosition(position))) {
			selectItem(CHAT, CHAT);
		} else if ("发现".equals(parent.getItemAtPosition(position))) {
			startActivity(new Intent(this, DiscoveryActivity.class));
		} else {
			startActivity(new Intent(this, SettingActivity.class));
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onClick(View v) {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}
}
