/*
 * Lists notice messages and opens a detail screen for the tapped one. It also gives subclasses two
 * message queues: one on a private HandlerThread started in onCreate and quit in onDestroy, and
 * one on the main thread. A subclass posts work with sendEmptyBackgroundMessage, runs it in
 * handleBackgroundMessage off the UI thread, and hands results back through sendUiMessage to
 * handleUiMessage.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.UserNotifyMessage;
import com.brinovo.smartgate.ui.activity.NewDetailActivity;

/**
 * 通知公告列表，点击打开公告详情；带一个工作线程
 */
public abstract class UserNotifyMessageFragment extends SPullLoadListFragmentCompat<UserNotifyMessage> {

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
		// The thread is named after the concrete subclass. The background handler exists only from
		// this point on, so sending background messages before onCreate fails.
		mBackgroundThread = new HandlerThread(getClass().getSimpleName());
		mBackgroundThread.start();
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
	}

	@Override
	protected int getLoaderId() {
		return 4;
	}

	@Override
	protected ArrayAdapterCompat<UserNotifyMessage> onCreateListAdapter() {
		return new UserNotifyMessageAdapter(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Header rows such as a pull-down header shift adapter positions. With one header, a tap
		// at position 1 is item 0, and taps on headers or footers fall outside the range and are
		// ignored.
		position -= getListView().getHeaderViewsCount();
		if (position >= 0 && position < getAdapter().getCount()) {
			UserNotifyMessage message = getAdapter().getItem(position);
			Intent intent = new Intent(getActivity(), NewDetailActivity.class);
			intent.putExtra("newsuid", message.getId());
			startActivity(intent);
		}
	}

	// 在工作线程中执行
	protected void handleBackgroundMessage(Message msg) {
	}

	protected void handleUiMessage(Message msg) {
	}

	protected void sendEmptyBackgroundMessage(int what) {
		mBackgroundHandler.sendEmptyMessage(what);
	}

	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		// Quitting drops any background messages still queued.
		mBackgroundThread.quit();
		super.onDestroy();
	}
}
