/*
 * Extracts the last path segment of a URL string.
 */
package com.brinovo.smartgate.imagedownload.utils;

/**字符串工具类*/
public class StringUtil {

	/**
	 * 取url最后一个"/"之后的文件名
	 */
	public static String getFileNameFromUrl(String url) {
		// With no "/" the index is -1, so the whole string is returned; "a/b/c.png" gives "c.png".
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
