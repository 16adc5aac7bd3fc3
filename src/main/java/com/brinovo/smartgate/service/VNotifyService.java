/*
 * Polls the unread announcement count every minute and stores it in VCache along with the time of
 * the check. It posts a notification when the count rises above the last stored one.
 */
package com.brinovo.smartgate.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.brinovo.smartgate.NotifyManager;
import com.brinovo.smartgate.entity.NotifyCountInfo;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.UserNotifyCountHttpTask;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.utils.VCache;

import java.util.Timer;
import java.util.TimerTask;

/** 该Service定时查询未读公告数，有新公告时显示在通知栏 */
public class VNotifyService extends Service {

	private static final long PERIOD = 60 * 1000;
	/** 公告菜单的menu_flag */
	private static final int NOTICE_POSITION_TYPE = 4;

	private Timer mTimer;
	private SharedPreferences pref;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pref = getSharedPreferences("volvo_prefence", MODE_PRIVATE);
		mTimer = new Timer();
		// A delay of 0 runs the first check at once; later checks follow every PERIOD (60 s) on
		// the Timer's own thread, which keeps the request off the main thread.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				checkNotifyCount();
			}
		}, 0, PERIOD);
	}

	private void checkNotifyCount() {
		VUser user = VCache.getCacheUser(this);
		// Users without a uid or service URL are skipped, leaving the stored count unchanged.
		if (TextUtils.isEmpty(user.getUid())
				|| TextUtils.isEmpty(user.getServiceUrl())) {
			return;
		}
		UserNotifyCountHttpTask.UserNotifyCountHttpResponse response = new UserNotifyCountHttpTask()
				.request(user);
		if (response == null || !response.isOk() || response.getUser() == null) {
			return;
		}
		NotifyCountInfo info = response.getUser();
		int newsCount = info.getNewsCount();
		VCache.setNewsUnreadCount(this, newsCount);
		VCache.setNewsUnreadCountUpdateTime(this, System.currentTimeMillis());
		// 上次提醒时的未读数
		int count = pref.getInt("count", 0);
		if (newsCount > count) {
			NotifyManager manager = new NotifyManager();
			manager.nitifyDownloading(getApplicationContext(), newsCount,
					null, "VNotifyService", NavigationDrawerActivity.class,
					NOTICE_POSITION_TYPE);
		}
		// The baseline is always overwritten, so a drop lowers it. With 3 stored, a server count
		// of 5 notifies and stores 5; then 2 stores 2 without notifying; then 3 notifies again.
		pref.edit().putInt("count", newsCount).commit();
	}

	@Override
	public void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}
}
