/*
 * Shows search results for the query text passed in the "editContent" intent extra.
 * SearchResultFragment goes straight into the window's content area, because no layout of its own
 * is set. A custom action bar supplies the title and a back icon. Clicking the back icon sets
 * RESULT_OK before leaving, so a caller that started this screen for a result can react to it.
 * onResume and onPause forward to MobclickAgent to record analytics sessions for this screen.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.ui.fragment.SearchResultFragment;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class SearchResultActivity extends SherlockFragmentActivity implements View.OnClickListener{
	private ImageView iv_commontitle_left, iv_commontitle_back, iv_home, iv_user;
	private TextView tv_commontitle_title,tv_title_box;
	private View messageOptionView;
	private String content;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		content = getIntent().getStringExtra("editContent");
		// Empty or absent query text throws NullPointerException, so the fragment is never built
		// without a query.
		if(TextUtils.isEmpty(content)){
			throw new NullPointerException();
		}
		// 初始化actionbar
		intActionbarView();
		FragmentManager fm = getSupportFragmentManager();
		// android.R.id.content is the window's root container, so the fragment's view fills the
		// screen. The null check avoids adding a duplicate fragment when the activity is
		// recreated.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, SearchResultFragment.newInstance(content)).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 统计 
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			// The result is set before onBackPressed finishes the activity. Leaving with the
			// system back key skips this line, and the caller gets the default RESULT_CANCELED
			// instead.
			setResult(RESULT_OK);
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化actionbar
	 */
	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		// 自定义Actionbar的view视图
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup customView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) customView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);

		tv_commontitle_title = (TextView) customView
				.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setText("搜索结果");
		tv_commontitle_title.setVisibility(View.VISIBLE);

		iv_commontitle_back = (ImageView) customView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		// Back-icon clicks land in onClick under the iv_commontitle_back case.
		iv_commontitle_back.setOnClickListener(this);

		getActionBar().setCustomView(customView);
	}

}
