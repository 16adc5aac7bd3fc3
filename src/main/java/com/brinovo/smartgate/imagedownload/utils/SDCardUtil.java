/*
 * Static checks on external storage plus the root path for the image cache; each check reads the
 * current external storage state when called.
 */
package com.brinovo.smartgate.imagedownload.utils;

import android.os.Environment;

import com.brinovo.smartgate.GlobalParams;

/**SD卡工具类*/
public class SDCardUtil {

	// 图片等缓存的根目录
	public static final String CACHE_FOLDER = GlobalParams.dir_app + "/cache/";

	public static boolean hasSDCard() {
		// True only for the MEDIA_MOUNTED state, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余空间是否不少于size字节
	 */
	public static boolean hasEnoughSpace(long size) {
		return Environment.getExternalStorageDirectory().getUsableSpace() >= size;
	}
}
