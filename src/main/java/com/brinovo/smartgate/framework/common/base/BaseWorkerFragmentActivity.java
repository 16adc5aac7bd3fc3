/*
 * Activity base class that adds a per-activity background thread to the UI-message support
 * inherited from BaseFragmentActivity. onCreate starts a HandlerThread named after the concrete
 * class and routes its messages to handleBackgroundMessage. Subclasses post work with the
 * background send methods and hand results back through the inherited UI sends. onDestroy quits
 * the thread, after which queued work is dropped.
 */
package com.brinovo.smartgate.framework.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brinovo.smartgate.utils.CommonUtil;

public class BaseWorkerFragmentActivity extends BaseFragmentActivity {

	private HandlerThread mBackgroundThread;
	private Handler mBackgroundHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBackgroundThread = new HandlerThread(getClass().getSimpleName());
		mBackgroundThread.start();
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
	}

	// 在工作线程中执行
	protected void handleBackgroundMessage(Message msg) {
	}

	protected void sendBackgroundMessage(Message msg) {
		mBackgroundHandler.sendMessage(msg);
	}

	protected void sendEmptyBackgroundMessage(int what) {
		mBackgroundHandler.sendEmptyMessage(what);
	}

	protected void hideSoftInput(Activity activity) {
		CommonUtil.hideSoftInput(activity);
	}

	@Override
	protected void onDestroy() {
		mBackgroundThread.quit();
		super.onDestroy();
	}
}
