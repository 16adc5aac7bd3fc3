/*
 * Runs work on a new platform AsyncTask each time execute is called, and forwards its three phases
 * to the overridable methods here. The pre and post phases show and hide a loading dialog when a
 * message resource is given, then call hooks that receive the activity. The background phase
 * catches any exception from doInBackground(activity, params) and turns it into a null result.
 */
package com.brinovo.smartgate;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.brinovo.smartgate.widget.LoadingDialog;

/**
 * 后台任务，msgResId不为0时执行期间显示加载提示；doInBackground抛出异常时结果为null
 */
public abstract class SAsyncTask<Params, Progress, Result> {

	private FragmentActivity mActivity;
	private int mMsgResId;

	public SAsyncTask(FragmentActivity activity) {
		this(activity, 0);
	}

	public SAsyncTask(FragmentActivity activity, int msgResId) {
		mActivity = activity;
		mMsgResId = msgResId;
	}

	public void execute(Params... params) {
		new AsyncTask<Params, Progress, Result>() {
			@Override
			protected void onPreExecute() {
				SAsyncTask.this.onPreExecute();
			}

			@Override
			protected Result doInBackground(Params... params) {
				return SAsyncTask.this.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Result result) {
				SAsyncTask.this.onPostExecute(result);
			}
		}.execute(params);
	}

	protected void onPreExecute() {
		if (mMsgResId != 0) {
			LoadingDialog.show(mActivity.getString(mMsgResId), mActivity.getSupportFragmentManager());
		}
		onPreExecute(mActivity);
	}

	protected void onPreExecute(FragmentActivity activity) {
	}

	/**
	 * A subclass that overrides this method bypasses the try/catch, so its exceptions are not
	 * converted to null.
	 */
	protected Result doInBackground(Params... params) {
		try {
			return doInBackground(mActivity, params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 子类实现此方法；也有子类直接覆盖doInBackground(Params...)
	protected Result doInBackground(FragmentActivity activity, Params... params) throws Exception {
		return null;
	}

	/**
	 * Runs on the UI thread. A null result can mean either a failure in the background or a null
	 * returned by the subclass.
	 */
	protected void onPostExecute(Result result) {
		if (mMsgResId != 0) {
			LoadingDialog.hide(mActivity.getSupportFragmentManager());
		}
		onPostExecute(mActivity, result);
	}

	protected void onPostExecute(FragmentActivity activity, Result result) {
	}
}
