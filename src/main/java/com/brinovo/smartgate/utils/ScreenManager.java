/*
 * Keeps a process-wide stack of activities pushed by callers and can finish every activity whose
 * class differs from a given class.
 */
package com.brinovo.smartgate.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

public class ScreenManager {

	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	// 关闭除cls以外的所有Activity
	public void popAllActivityExceptOne(Class<?> cls) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Compares the exact runtime class, so subclasses of cls are finished too. Removal
			// goes through the iterator so the stack is not modified under the loop.
			if (!activity.getClass().equals(cls)) {
				activity.finish();
				it.remove();
			}
		}
	}
}
