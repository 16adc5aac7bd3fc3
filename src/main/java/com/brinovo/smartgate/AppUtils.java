/*
 * Constants for the app name and the external-storage folder built from it.
 */
package com.brinovo.smartgate;

import android.os.Environment;

public interface AppUtils {

	public static final String app_name = "smartgatesp";// 设置app名称

	/**
	 * app存储卡的根目录路径
	 */
	public static final String dir_app = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/"+app_name;

}
