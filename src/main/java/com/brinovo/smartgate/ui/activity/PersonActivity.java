/*
 * Hosts MyInfoFragment for the cached user directly in the window's content view, and reports
 * resume and pause to the Umeng MobclickAgent analytics.
 */
package com.brinovo.smartgate.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.ui.fragment.MyInfoFragment;
import com.brinovo.smartgate.utils.VCache;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人资料页面
 */
public class PersonActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when none is present, so after recreation the restored
		// fragment is kept instead of a second one being stacked on it.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction()
					.add(android.R.id.content, MyInfoFragment.newInstance(VCache.getCacheUser(this)))
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
