/*
 * Prints tagged debug lines to standard output, gated by one static flag that is on by default.
 */
package com.zaltatro.download;

public class Logger {
    private static boolean isDebug = true;

    public static void debug(String tag, String info) {
        if (isDebug) {
            System.out.println(String.valueOf(tag) + " : " + info);
        }
    }

    public static void setDebug(boolean d) {
        isDebug = d;
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
