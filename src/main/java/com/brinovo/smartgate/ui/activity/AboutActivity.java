/*
 * Shows an about screen: on creation it reads the cached user, swaps the action bar for an
 * inflated custom title bar, and adds an AboutFragment built from that user unless a fragment
 * already fills the content area. The title bar's back image calls onBackPressed through onClick,
 * the activity registers itself with ScreenManager, and MobclickAgent is told about each resume
 * and pause.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.fragment.AboutFragment;
import com.brinovo.smartgate.utils.ScreenManager;
import com.brinovo.smartgate.utils.VCache;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class AboutActivity extends SherlockFragmentActivity implements View.OnClickListener {
	

	private TextView tv_commontitle_center_title;
	
	private ImageView iv_commontitle_back;
	private ImageView iv_commontitle_left;
	
	/**
	 * Read from VCache before the fragment is built, since AboutFragment.newInstance receives it.
	 */
	private VUser user;
	
	/**
	 * Assigned only when a new fragment is added; if one already exists, this stays null.
	 */
	private AboutFragment aboutFragment;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = VCache.getCacheUser(this);
		intActionbarView();
			
		FragmentManager fm = getSupportFragmentManager();
		// When the system restores an existing fragment, this check avoids stacking a second copy
		// on top.
		if (fm.findFragmentById(android.R.id.content) == null) {
			aboutFragment = AboutFragment.newInstance(user);
			fm.beginTransaction().add(android.R.id.content, aboutFragment).commit();
		}
		ScreenManager.getScreenManager().pushActivity(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so MobclickAgent can track time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	
	/**
	 * 自定义ActionBar
	 */
	private void intActionbarView(){
		// Home, up and title are all turned off so that only the custom view set at the end shows.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
	    
	    ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar,
                null);
	    this.iv_commontitle_left = (ImageView) v.findViewById(R.id.iv_commontitle_left);
	    this.iv_commontitle_left.setVisibility(View.GONE);
	    
	    tv_commontitle_center_title = (TextView) v.findViewById(R.id.tv_commontitle_center_title);
	    tv_commontitle_center_title.setText("\u5173\u4e8e");
	    tv_commontitle_center_title.setVisibility(View.VISIBLE);
	    
	    this.iv_commontitle_back = (ImageView) v.findViewById(R.id.iv_commontitle_back);
	    this.iv_commontitle_back.setVisibility(View.VISIBLE);
	    // Back clicks come to this activity's onClick, which maps them to onBackPressed.
	    this.iv_commontitle_back.setOnClickListener(this);
	    getActionBar().setCustomView(v);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
