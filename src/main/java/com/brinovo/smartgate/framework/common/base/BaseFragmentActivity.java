/*
 * Activity base class that lets subclasses post messages from any thread to a handler bound to the
 * main looper. Each message ends up in handleUiMessage on the UI thread, which does nothing unless
 * a subclass overrides it.
 */
package com.brinovo.smartgate.framework.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseFragmentActivity extends SherlockFragmentActivity {

	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	protected void handleUiMessage(Message msg) {
	}

	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}

	/**
	 * The message is delivered on the main thread no sooner than delayMillis after this call.
	 */
	protected void sendUiMessageDelayed(Message msg, long delayMillis) {
		mUiHandler.sendMessageDelayed(msg, delayMillis);
	}
}
