/*
 * Text helpers for the reversible password encoding, SHA-1 hex digests, digit and email checks,
 * XMPP node escaping, HTML escaping, Chinese numerals and a mixed-width character count.
 */
package com.brinovo.smartgate.utils;

import android.util.Base64;

import org.jivesoftware.smack.util.StringUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**文本工具类*/
public class STextUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	// 密码编码的异或密钥，服务端使用同一密钥解码
	private static final byte[] AIR_KEY = "SmartGate".getBytes(UTF_8);

	private static final String[] CHINESE_NUMBERS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 密码编码：UTF-8字节与密钥异或后Base64
	 */
	public static String AirEncode(String text) {
		// Encoding and decoding share xor because XOR with the same key undoes itself. NO_WRAP
		// keeps the Base64 text on one line.
		return Base64.encodeToString(xor(text.getBytes(UTF_8)), Base64.NO_WRAP);
	}

	/**
	 * 密码解码，AirEncode的逆运算
	 */
	public static String AirDecode(String text) {
		return new String(xor(Base64.decode(text, Base64.NO_WRAP)), UTF_8);
	}

	private static byte[] xor(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats over the data: byte i uses key byte i modulo the key length, so with
			// a nine-byte key the tenth data byte reuses the first key byte.
			result[i] = (byte) (data[i] ^ AIR_KEY[i % AIR_KEY.length]);
		}
		return result;
	}

	/**
	 * SHA1摘要，小写十六进制
	 */
	public static String SHA1(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(text.getBytes(UTF_8));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Masking with 0xff and formatting to two digits keeps leading zeros, giving 40
				// hex characters for the 20-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isNumber(String text) {
		return NUMBER.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return EMAIL.matcher(text).matches();
	}

	/**
	 * 按XEP-0106转义OpenFire用户名(JID的node部分)
	 */
	public static String escape2OpenFire(String node) {
		return StringUtils.escapeNode(node);
	}

	/**
	 * 将纯文本转为可交给Html.fromHtml的文本
	 */
	public static CharSequence escapeHtml(CharSequence text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '\n':
				// Newlines become line breaks so the text keeps its lines after Html.fromHtml.
				sb.append("<br>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 数字转中文数字，如1转为“一”，12转为“十二”
	 */
	public static String int2String(int number) {
		if (number < 10) {
			return CHINESE_NUMBERS[number];
		}
		if (number < 100) {
			// A tens digit of one is omitted: 12 becomes 十二, 20 becomes 二十 and 35 becomes 三十五. 100
			// and above fall back to plain digits.
			int tens = number / 10;
			int units = number % 10;
			return (tens == 1 ? "" : CHINESE_NUMBERS[tens]) + "十"
					+ (units == 0 ? "" : CHINESE_NUMBERS[units]);
		}
		return String.valueOf(number);
	}

	/**
	 * 从0开始的序号转中文序号，如0转为“一”
	 */
	public static String int2StringSub(int index) {
		return int2String(index + 1);
	}

	/**
	 * 字数统计：汉字算一个字，英文字母、数字等两个算一个字
	 */
	public static int textLength(CharSequence text) {
		int half = 0;
		for (int i = 0; i < text.length(); i++) {
			half += text.charAt(i) < 128 ? 1 : 2;
		}
		// Counts half-units, one for each ASCII char and two for any other char, then rounds up:
		// "ab中" gives 4 half-units, so 2, and "abc" gives 3, so 2.
		return (half + 1) / 2;
	}
}
