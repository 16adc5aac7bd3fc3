/*
 * Stand-in for Vitamio's io.vov.vitamio.utils.Log (Vitamio's native player is
 * not served here): hands on to android.util.Log.
 */
package io.vov.vitamio.utils;

public class Log {

	private static final String TAG = "Vitamio";

	public static void d(String msg, Object... args) {
		android.util.Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
	}
}
