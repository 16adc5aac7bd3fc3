package com.brinovo.smartgate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.brinovo.smartgate.ui.fragment.ExamListFragment;
import com.brinovo.smartgate.ui.fragment.HomePageFragment;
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
		HomePageFragment.Callback {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private TextView tv_title;
	private View iv_commontitle_finished, iv_find_search, layout_commontitle_search;
	private TextView tv_search_keys;
	private VUser user;
	private List<AppInfoMessage> menus = new ArrayList<AppInfoMessage>();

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
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		mDrawerList.setOnItemClickListener(this);
		int positionType = getIntent().getIntExtra("positionType", user.getPositionType());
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
		// 考试页：已参加的考试、搜索考试
		iv_commontitle_finished = customView.findViewById(R.id.iv_commontitle_finished);
		iv_commontitle_finished.setOnClickListener(this);
		iv_find_search = customView.findViewById(R.id.iv_find_search);
		iv_find_search.setOnClickListener(this);
		layout_commontitle_search = customView.findViewById(R.id.layout_commontitle_search);
		tv_search_keys = (TextView) customView.findViewById(R.id.tv_search_keys);
		tv_search_keys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String condition = v.getText().toString().trim();
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(condition)) {
					showSearch(false);
					startActivity(new Intent(NavigationDrawerActivity.this, ExamSearchActivity.class)
							.putExtra("type", condition));
					return true;
				}
				return false;
			}
		});
		getActionBar().setCustomView(customView);
	}

	// 菜单标识对应的页面
	private Fragment createFragment(String menuFlag) {
		switch (menuFlag) {
		case "-1":
			return HomePageFragment.newInstance();
		case "3":
			return ExamListFragment.newInstance();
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
		showSearch(false);
		iv_commontitle_finished.setVisibility("3".equals(menuFlag) ? View.VISIBLE : View.GONE);
		iv_find_search.setVisibility("3".equals(menuFlag) ? View.VISIBLE : View.GONE);
	}

	private void showSearch(boolean show) {
		layout_commontitle_search.setVisibility(show ? View.VISIBLE : View.GONE);
		tv_title.setVisibility(show ? View.GONE : View.VISIBLE);
		tv_search_keys.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 考试提交后刷新考试列表（ExamFragment以99启动ExamDoingActivity）
		if (requestCode == 99 && resultCode == RESULT_OK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragment instanceof ExamListFragment) {
				((ExamListFragment) fragment).forceLoad();
			}
		}
	}

	@Override
	public void onItemClick(int menuFlag, String newsSubject) {
		selectItem(String.valueOf(menuFlag), newsSubject);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem(menus.get(position));
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_commontitle_finished) {
			startActivity(new Intent(this, ExamFinshedActivity.class));
		} else if (v == iv_find_search) {
			showSearch(layout_commontitle_search.getVisibility() != View.VISIBLE);
		} else if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}
}
