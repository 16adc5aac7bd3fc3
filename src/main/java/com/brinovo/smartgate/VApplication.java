/*
 * Starts the app process: publishes itself as a static instance, registers the network receiver,
 * sets up image loading, crash handling, the request layer and analytics, and restores the saved
 * login token. The token, app id and remote-login flag are held statically, so every caller sees
 * the same values.
 */
package com.brinovo.smartgate;

import android.app.Application;
import android.content.SharedPreferences;

import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.RequestManager;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.umeng.analytics.MobclickAgent;

public class VApplication extends Application {

	private static final String TAG = VApplication.class.getSimpleName();
	private static VApplication vApplication;
	private VUser user;

	public static String getApp_id() {
		return app_id;
	}

	public static void setApp_id(String app_id) {
		VApplication.app_id = app_id;
	}


	private static String app_id;

	private static String loginToken; // 用户标识

	private static boolean longDistanceLogin = false ; //控制是否为远程登录状态
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before AppControler.getInstance, which fetches this instance and would
		// otherwise throw.
		vApplication = this;
		AppControler.getInstance().registerNetStateReceiver();
		ImageLoaderPartner.init(getApplicationContext());
		// 打开异常处理
		CrashHandler.getInstance().init(this);

		// Empty string when no token has been saved yet.
		loginToken = this.getSharedPreferences("token", MODE_PRIVATE)
				.getString("key", "");
		RequestManager.init(this);
		// 禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this,
				MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	public static VApplication getInstance() {
		// Throws if called before onCreate has run.
		if (null == vApplication) {
			throw new IllegalStateException("Application is not created.");
		}
		return vApplication;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		VApplication.loginToken = loginToken;
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"token", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("key", loginToken);
		// commit writes synchronously, so the token is on disk before this method returns and is
		// restored by onCreate after a restart.
		editor.commit();
	}
	
	// 判断是否为远程登录状态
	public static boolean isLongDistanceLogin() {
		return longDistanceLogin;
	}
	
	public static void setLongDistanceLogin(boolean longDistanceLogin) {
		VApplication.longDistanceLogin = longDistanceLogin;
	}
}
