/*
 * Fragment base class that gives each instance its own background thread plus a main-thread
 * handler. onCreate starts a HandlerThread and binds a handler whose messages go to
 * handleBackgroundMessage. The send methods route what-codes to either side, and onDestroy quits
 * the thread. The background handler stays null until onCreate, so background sends work only
 * between onCreate and onDestroy.
 */
package com.brinovo.smartgate.framework.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

public class BaseWorkerFragment extends Fragment {

	private HandlerThread mBackgroundThread;
	private Handler mBackgroundHandler;

	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread is named after the concrete subclass, so each fragment type's worker is
		// identifiable in thread listings.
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

	protected void handleUiMessage(Message msg) {
	}

	protected void sendEmptyBackgroundMessage(int what) {
		mBackgroundHandler.sendEmptyMessage(what);
	}

	protected void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		mBackgroundHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}

	protected void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	@Override
	public void onDestroy() {
		// quit drops messages still queued on the worker; anything sent afterwards is not
		// delivered.
		mBackgroundThread.quit();
		super.onDestroy();
	}
}
