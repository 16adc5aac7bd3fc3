/*
 * Starts SmartPlayer's local cloud service on a new background thread for every start command,
 * rooted in a per-user folder under GlobalParams.dir_app.
 */
package com.brinovo.smartgate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.utils.LogUtil;
import com.brinovo.smartgate.utils.SmartPlayer;
import com.brinovo.smartgate.utils.VCache;

/** 开启本地课件服务(libsmartcloudservice) */
public class CloudService extends Service {

	private static final String TAG = "CloudService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				startCloudService();
			}
		}).start();
		return START_STICKY;
	}

	private void startCloudService() {
		try {
			VUser user = VCache.getCacheUser(this);
			SmartPlayer smartPlayer = new SmartPlayer();
			// For example, uid "u1" gives dir_app + "/u1"; a null uid uses the "visitor" folder
			// instead.
			smartPlayer.SetSmartCloudServiceRoot(GlobalParams.dir_app + "/"
					+ (user.getUid() == null ? "visitor" : user.getUid()));
			smartPlayer.StartSmartCloudService();
		} catch (Throwable e) {
			LogUtil.e(TAG, "本地服务器启动失败 e.toString()=" + e.toString());
		}
	}
}
