/*
 * Static file helpers that create a .nomedia marker, check for a non-empty cached file, read and
 * write whole files as byte arrays, and delete directory trees.
 */
package com.brinovo.smartgate.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**文件工具类*/
public class FileUtils {

	/**
	 * 在目录下创建.nomedia文件，屏蔽媒体库扫描
	 */
	public static void createNoMediaFile(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File noMedia = new File(dir, ".nomedia");
		if (!noMedia.exists()) {
			try {
				// A failure to create the marker is only printed, so callers get no signal.
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 本地是否已有该文件的缓存
	 */
	public static boolean compare(String path) {
		File file = new File(path);
		// A zero-length file counts as not cached.
		return file.exists() && file.length() > 0;
	}

	public static void saveData(String path, byte[] data) throws IOException {
		// Opening the stream truncates any existing file, so the data replaces the old contents.
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	public static byte[] readData(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4096-byte chunks until end of stream, so files of any length come back
			// whole.
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			fis.close();
		}
	}

	/**
	 * 删除目录下所有文件
	 * @param deleteDir 是否同时删除目录本身
	 */
	public static void deleteAllFilesOfDir(File dir, boolean deleteDir) {
		File[] files = dir.listFiles();
		// listFiles gives null when dir is not a readable directory; in that case only the
		// optional self-delete runs.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are always removed with their contents whatever deleteDir
					// says, and failed deletes are ignored.
					deleteAllFilesOfDir(file, true);
				} else {
					file.delete();
				}
			}
		}
		if (deleteDir) {
			dir.delete();
		}
	}
}
