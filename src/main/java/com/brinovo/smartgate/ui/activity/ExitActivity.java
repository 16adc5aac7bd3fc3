/*
 * Ends the app: it closes every tracked activity except this one, calls AppControler's exit and
 * finishes itself. It kills its own process last so that the earlier cleanup runs first.
 */
package com.brinovo.smartgate.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

import com.brinovo.smartgate.AppControler;
import com.brinovo.smartgate.utils.ScreenManager;

/**
 * 退出应用：关闭所有页面并结束进程
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getScreenManager().popAllActivityExceptOne(ExitActivity.class);
		AppControler.getInstance().exit();
		finish();
		Process.killProcess(Process.myPid());
	}
}
