/*
 * Shows the second-level post list of one forum, whose id and title arrive as the "forumUid" and
 * "topic" intent extras. onCreate builds a custom action bar with a title, a back button and a
 * publish button, then adds a ForumSecondListFragment for that forum to the content area. The
 * publish button opens ForumPublishActivity for a result; returning with RESULT_OK makes the
 * fragment reload. Leaving by back always reports RESULT_OK to the caller.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.ui.fragment.ForumSecondListFragment;
import com.brinovo.smartgate.utils.ScreenManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 第二层的帖子列表
 * 
 */
@SuppressLint("NewApi")
public class ForumSecondListActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	/**
	 * Read from the intent and passed both to the list fragment and to the publish screen.
	 */
	private String forumUid;
	private String topic;

	private TextView tv_commontitle_title; // 头部标题
	private ImageView iv_commontitle_back; // 头部左侧返回键
	private ImageView iv_commontitle_left;
	private ImageView iv_commontitle_publish;// 发帖按钮
	private ForumSecondListFragment secondListFragment;
	private static final int REQUESTCODE = 1;// 发帖增加数据刷新

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		forumUid = getIntent().getStringExtra("forumUid");
		topic = getIntent().getStringExtra("topic");

		intActionbarView();
		FragmentManager fm = getSupportFragmentManager();
		// Only adds a fragment when none exists, so a recreated activity keeps the restored one
		// instead of stacking a second list; in that case secondListFragment stays null.
		if (fm.findFragmentById(android.R.id.content) == null) {
			secondListFragment = ForumSecondListFragment
					.newInstance(forumUid);
			fm.beginTransaction().add(android.R.id.content, secondListFragment).commit();
		}

		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.iv_commontitle_publish:
			Intent intent_publish = new Intent(this, ForumPublishActivity.class);
			intent_publish.putExtra("forumUid", forumUid);
			// Started for a result so that a successful post can refresh the list in
			// onActivityResult.
			startActivityForResult(intent_publish, REQUESTCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化actionbar
	 */
	@SuppressLint("InflateParams")
	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) customView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) customView
				.findViewById(R.id.tv_commontitle_center_title);
		// String concatenation shows a missing topic as the text "null" rather than throwing.
		tv_commontitle_title.setText(topic + "");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) customView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);

		// 发帖
		iv_commontitle_publish = (ImageView) customView
				.findViewById(R.id.iv_commontitle_publish);
		iv_commontitle_publish.setVisibility(View.VISIBLE);
		// 添加监听
		iv_commontitle_back.setOnClickListener(this);
		iv_commontitle_publish.setOnClickListener(this);
		// Installed last, once the buttons are wired; showing it relies on
		// setDisplayShowCustomEnabled(true) above.
		getActionBar().setCustomView(customView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE:
			// Reloads only after a successful publish and only when this instance created the
			// fragment itself.
			if (resultCode == RESULT_OK && secondListFragment != null) {
				secondListFragment.forceLoad();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Set before super so the result is in place when the activity finishes; the title bar
		// back button also routes here.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
