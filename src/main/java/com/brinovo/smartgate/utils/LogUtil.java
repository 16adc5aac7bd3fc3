/*
 * Wraps android.util.Log so each level prints only while LOG_LEVEL is above that level's
 * threshold, letting one mutable field silence logging.
 */
package com.brinovo.smartgate.utils;

import android.util.Log;

/**
 * 常用的调试工具类
 */
public class LogUtil {
    public static final int VERBOSE = 5;
    public static final int DEBUG = 4;
    public static final int INFO = 3;
    public static final int WARN = 2;
    public static final int ERROR = 1;
    /**
     * At 6 every level prints. At 3 only w and e print, since 3 > WARN and 3 > ERROR but not 3 >
     * INFO. At 1 nothing prints.
     */
    public static int LOG_LEVEL = 6;

    public static void v(String tag, String msg) {
        if (LOG_LEVEL > VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOG_LEVEL > DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_LEVEL > INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_LEVEL > WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL > ERROR) {
            Log.e(tag, msg);
        }
    }
}
