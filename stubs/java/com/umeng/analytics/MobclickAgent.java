/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), an
 * outside service that is not served here: the calls the app makes, doing nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	/**
	 * This stub records nothing, unlike Umeng's SDK, which counts a session from onResume.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
