/*
 * Thin wrappers over java.io.File that report success as a boolean instead of throwing.
 */
package com.brinovo.smartgate.imagedownload.utils;

import java.io.File;

/**文件工具类*/
public class FileUtil {

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean rename(String from, String to) {
		// renameTo returns false on failure, for example when the target directory does not exist.
		return new File(from).renameTo(new File(to));
	}
}
