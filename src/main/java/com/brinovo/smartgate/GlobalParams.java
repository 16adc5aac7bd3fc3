/*
 * Holds the server address, set at runtime, in one lazily created instance, next to static app
 * settings.
 */
package com.brinovo.smartgate;

import android.os.Environment;

/**
 * 全局变量类
 */
public class GlobalParams {

	// 单例对象
	private static GlobalParams newInstance = null;

	// 服务器地址
	public String serverURL;
	// 应用名称
	public static String app_name = "smartgate";
	/**
	 * Evaluated once at class load, so later changes to app_name do not alter this path.
	 */
	public static String dir_app = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + app_name;

	private GlobalParams() {
		super();
	}

	/**
	 * 实例化数据参数类
	 */
	public static GlobalParams getInstance() {
		// Creates the single instance on the first call.
		if (newInstance == null) {
			newInstance = new GlobalParams();
		}
		return newInstance;
	}

	/**
	 * 获取服务器地址： protocol -- http://webIP:port protocol -- https://webIP:port
	 */
	public String getServerURL() {
		// Null until setServerURL has been called.
		return serverURL;
	}

	/**
	 * 设置https://服务器
	 * 
	 * @param serverURL
	 *            --- 服务器地址
	 */
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
	
	//	是否是第三方应用
	public static boolean isThird = true ;
	//	app名称
	public static String app_Name = "" ;
	//	app页面名称
	public static String app_Page = "" ; 
}
