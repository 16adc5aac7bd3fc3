/*
 * Hosts the settings screen. The user cached by VCache is passed into SettingInfoFragment, which
 * fills the window's content area. Because the activity implements ClearCacheDialog.Callback,
 * clear-cache dialog results arrive in clearCacheListener. They are passed on to the settings
 * fragment only when the calling fragment's tag is SettingInfoFragment.TAG. MobclickAgent calls in
 * onResume and onPause record analytics sessions.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.dialog.ClearCacheDialog;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.ui.fragment.SettingInfoFragment;
import com.brinovo.smartgate.utils.VCache;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 */
public class SettingActivity extends SherlockFragmentActivity implements ClearCacheDialog.Callback{
	private TextView tv_name;
	private ImageView iv_home, iv_message_two;
	private View messageOptionView;
	private VUser user;
	private SettingInfoFragment settingfoFragment;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cached user is read before the fragment is built, because newInstance takes it as an
		// argument.
		user = VCache.getCacheUser(this);
		
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is created only when the content area is empty. After recreation the
		// restored fragment is used and settingfoFragment is left null, so clearCacheListener
		// finds the fragment by container id rather than through that field.
		if(fm.findFragmentById(android.R.id.content)==null){
			settingfoFragment = SettingInfoFragment.newInstance(user);
			fm.beginTransaction().add(android.R.id.content, settingfoFragment).commit();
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
	public void clearCacheListener(Fragment fragment,int eClearCacheType) {
		String tag=fragment.getTag();
		// TextUtils.equals also accepts a null tag and returns false for it. Callbacks carrying
		// any other tag are ignored.
		if(TextUtils.equals(tag, SettingInfoFragment.TAG)){
			FragmentManager fm = getSupportFragmentManager();
			// This activity only ever adds a SettingInfoFragment to the content area, and the cast
			// on the next line depends on that.
			Fragment contentFragment=fm.findFragmentById(android.R.id.content);
			((SettingInfoFragment)contentFragment).clearCacheListener(fragment, eClearCacheType);
		}
	}
}
