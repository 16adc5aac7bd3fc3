/*
 * Logs any uncaught exception with the thread name and a version string, then passes it to
 * whichever default handler was installed before this one. One shared instance is installed as the
 * process-wide default by init, so it only starts handling crashes after init has run;
 * getInstance(Context) both initialises and returns it.
 */
package com.brinovo.smartgate;

import android.content.Context;
import android.util.Log;

import com.brinovo.smartgate.utils.VersionUtils;

/**
 * 未捕获异常处理：记录日志后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public static CrashHandler getInstance(Context context) {
		INSTANCE.init(context);
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This guard stops a second init from recording this instance as its own predecessor,
		// which would make uncaughtException call itself forever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in thread " + thread.getName() + ", version "
				+ VersionUtils.getVolvoVersionName(mContext, false), ex);
		// If no handler was installed before, the crash is only logged and nothing further happens
		// here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
