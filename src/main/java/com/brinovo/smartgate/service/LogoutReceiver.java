/*
 * Handles the forced-logout broadcast: it stops XmppService, then opens LogoutDialog and passes
 * the broadcast's errorMsg extra through unchanged.
 */
package com.brinovo.smartgate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinovo.smartgate.widget.LogoutDialog;

/** 账号在其他设备登录（SmargateHttpClient收到“异地登录”的广播）：停止群聊消息监听，弹出LogoutDialog */
public class LogoutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.stopService(new Intent(context, XmppService.class));
		Intent dialog = new Intent(context, LogoutDialog.class);
		dialog.putExtra("errorMsg", intent.getStringExtra("errorMsg"));
		// A receiver's context is not an activity, so the new-task flag is needed to start the
		// dialog.
		dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialog);
	}
}
