/*
 * Checks for a newer app version on a background thread and, when one is found, opens
 * UpdateVersionDialog with the server's Version object.
 */
package com.brinovo.smartgate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brinovo.smartgate.dialog.UpdateVersionDialog;
import com.brinovo.smartgate.entity.Version;
import com.brinovo.smartgate.network.httptask.VersionTask;
import com.brinovo.smartgate.utils.VersionUtils;

/** 启动时检查版本更新，有新版本时弹出更新提示 */
public class CheckUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The network check runs on its own thread; stopSelf(startId) stops the service only if no
		// later start request has arrived meanwhile.
		new Thread(new Runnable() {

			@Override
			public void run() {
				checkVersion();
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void checkVersion() {
		VersionTask.VersionResponse response = new VersionTask().request();
		if (response == null || !response.isOk()
				|| response.getVersion() == null) {
			return;
		}
		Version version = response.getVersion();
		String versionName = VersionUtils.getVolvoVersionName(this, false);
		if (!TextUtils.isEmpty(version.getVersion())
				&& VersionUtils.isNew(versionName, version.getVersion())) {
			Intent intent = new Intent(this, UpdateVersionDialog.class);
			// Version must implement Parcelable, or this cast throws ClassCastException on the
			// worker thread.
			intent.putExtra("bundle", (Parcelable) version);
			// Required because the activity is started from a service context, which has no task
			// of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
