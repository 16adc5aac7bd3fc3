/*
 * Produces random strings: a numeric nonce, a 32-character hex token from a UUID without dashes,
 * and a 16-character alphanumeric string.
 */
package com.brinovo.smartgate.utils;

import java.util.Random;
import java.util.UUID;

/**随机数工具类*/
public class RandomUtils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final Random RANDOM = new Random();

	/**
	 * 请求的随机数nonce
	 */
	public static String getRandomNumber() {
		// Values range from 0 to 99999999 with no zero padding, so the length varies up to eight
		// digits.
		return String.valueOf(RANDOM.nextInt(100000000));
	}

	/**
	 * 登录令牌
	 */
	public static String getRandomStr() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 16位字母数字随机串
	 */
	public static String getRandomString() {
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
