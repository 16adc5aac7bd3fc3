/*
 * Turns a string into a 32-character lowercase hex MD5 digest for use as a cache file name. If MD5
 * is unavailable, it falls back to the decimal String.hashCode.
 */
package com.brinovo.smartgate.dao;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 根据图片地址生成缓存文件名
 */
public class ImageHash {

	/**
	 * 返回字符串的MD5十六进制串，用作本地缓存文件名
	 */
	public static String mixHashStr(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// OR-ing 0x100 always yields three hex digits, so substring(1) keeps a zero-padded
				// pair: byte 0x0A gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(str.hashCode());
		}
	}
}
