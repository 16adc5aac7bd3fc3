/*
 * An activity whose onCreate shows a non-cancellable prompt with the errorMsg extra and two
 * choices: log in again or quit. Each button records the choice in exit, calls
 * VApplication.setLongDistanceLogin(false), tears down the dialog and finishes; the following
 * onPause then acts on the flag. Quitting clears session data and starts ExitActivity; logging in
 * again clears the same data and opens LoginActivity or the app named in GlobalParams.
 */
package com.brinovo.smartgate.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.NotifyManager;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.service.VNotifyService;
import com.brinovo.smartgate.ui.activity.ExitActivity;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.utils.ChatMultiRoomUtil;
import com.brinovo.smartgate.utils.VersionUtils;
import com.brinovo.smartgate.utils.ScreenManager;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.utils.XmppUtil;

public class LogoutDialog extends Activity {

	/**
	 * 用户是否选择退出应用
	 */
	private boolean exit = false;
	/**
	 * Set to null once a button dismisses it, which the null check in each button listener relies
	 * on.
	 */
	private LongDistanceLoginDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title feature must be requested before any content is attached to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog = new LongDistanceLoginDialog(this, R.style.Theme_dialog);
		// show() precedes the setters because the dialog's views are only found in its onCreate,
		// which show() triggers.
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDialogTitle("温馨提示");
		dialog.setDialogMessage(getIntent().getExtras().getString("errorMsg"));
		dialog.setDialogPositive("重新登陆", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before finish(), since onPause reads it to choose between reLogin and
				// exitApp.
				exit = false;
				VApplication.setLongDistanceLogin(false);
				if (dialog != null) {
					dialog.dismiss();
					dialog.cancel();
					dialog = null;
				}
				finish();
			}
		});

		dialog.setDialogNegative("退出应用", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit = true;
				VApplication.setLongDistanceLogin(false);
				if (dialog != null) {
					dialog.dismiss();
					dialog.cancel();
					dialog = null;
				}
				finish();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause while exit is still false takes the reLogin path, whether or not a button
		// caused it.
		if (exit) {
			clearData();
			exitApp();
		} else {
			reLogin();
		}
	}

	/**
	 * 退出应用
	 */
	private void exitApp() {
		Intent intent = new Intent(this, ExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 重新登陆
	 */
	private void reLogin() {
		clearData();
		VUser user = VCache.getCacheUser(this);
		// An empty app_Name selects the in-app login screen, prefilled with the cached user's
		// service URL, login name and number; otherwise control passes to the app package in
		// app_Page if it is installed, or a toast reports it as uninstalled.
		if(TextUtils.isEmpty(GlobalParams.app_Name)){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("serviceurl", user.getServiceUrl());
			intent.putExtra("oldaccout", user.getLoginName());
			intent.putExtra("num", user.getNumber());
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.onBackPressed();
		}else{
		// 跳转到首页或者登录界面
			boolean isExit = VersionUtils
					.checkAppExistSimple(this, GlobalParams.app_Page);
			if (isExit) {
				VersionUtils.openApp(this, GlobalParams.app_Page);
				this.onBackPressed();
			} else {
				SToast.makeText(this, "你已经卸载了" + GlobalParams.app_Name,
						SToast.LENGTH_SHORT).show();
			}

		}
		// Runs on every branch, leaving LoginActivity as the only activity kept in ScreenManager's
		// stack.
		ScreenManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
	}

	/**
	 * Shared by both exits: wipes cached user info, stops VNotifyService through the application,
	 * resets chat room info, closes the XMPP connection, clears cached service state and
	 * notification count, and cancels downloading through NotifyManager.
	 */
	private void clearData() {
		VCache.cleanUserInfo(this);
		Intent votifyService = new Intent(this, VNotifyService.class);
		VApplication.getInstance().stopService(votifyService);
		ChatMultiRoomUtil.getInstance(this).resetInfo();
		XmppUtil.closeConnection();
		VCache.cleanServiceState(this);
		VCache.cleanNotifyCount(this);
		NotifyManager notifyManager = new NotifyManager();
		notifyManager.cancleDownloading(this);
	}

	/**
	 * Same layout and setters as CustomDialog, but onCreate hides only the neutral button, so
	 * positive and negative keep the visibility dialog_view gives them until their setters run.
	 */
	class LongDistanceLoginDialog extends Dialog {

		private TextView tv_title;
		private TextView tv_message;

		private Button btn_negative;
		private Button btn_neutral;
		private Button btn_positive;

		public LongDistanceLoginDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_view);

			tv_title = (TextView) findViewById(R.id.title);
			tv_message = (TextView) findViewById(R.id.message);
			btn_negative = (Button) findViewById(R.id.negative);
			btn_neutral = (Button) findViewById(R.id.neutral);
			btn_positive = (Button) findViewById(R.id.positive);

			btn_neutral.setVisibility(View.GONE);
		}

		/**
		 * 设置dialog确定按钮动作
		 */
		public void setDialogPositive(CharSequence text, View.OnClickListener listener) {
			btn_positive.setVisibility(View.VISIBLE);
			btn_positive.setText(text);
			btn_positive.setOnClickListener(listener);
		}

		/**
		 * 设置dialog中立按钮动作
		 */
		public void setDialogNeutral(CharSequence text, View.OnClickListener listener) {
			btn_neutral.setVisibility(View.VISIBLE);
			btn_neutral.setText(text);
			btn_neutral.setOnClickListener(listener);
		}

		/**
		 * 设置dialog取消按钮动作
		 */
		public void setDialogNegative(CharSequence text, View.OnClickListener listener) {
			btn_negative.setVisibility(View.VISIBLE);
			btn_negative.setText(text);
			btn_negative.setOnClickListener(listener);
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 */
		public void setDialogTitle(CharSequence title) {
			tv_title.setText(title);
		}

		/**
		 * 设置消息
		 */
		public void setDialogMessage(CharSequence msg) {
			tv_message.setText(msg);
		}

	}

}
