/*
 * Formats a byte count as a whole number of KB, MB or GB, truncating at each step.
 */
package com.brinovo.smartgate.utils;

/**
 * 这里是文件和流量换算
 */
public class SizeUtil {
    public static final long KB_2_BYTE = 1024;
    public static final long MB_2_BYTE = 1024 * 1024;
    public static final long GB_2_BYTE = 1024 * 1024 * 1024;

    /*
     * 获取文件的大小
     */
    public static String getSize(long size) {
        // Integer division drops fractions. For example, 5,000,000 bytes is 4882 KB, and 4882 /
        // 1024 gives "4MB". Anything under 1024 bytes gives "0KB".
        long kbSize = size / KB_2_BYTE;
        if (kbSize < 1024) {
            return kbSize + "KB";
        } else if (1024 <= kbSize && kbSize < MB_2_BYTE) {
            return kbSize / 1024 + "MB";
        } else {
            // Reached at 1,048,576 KB or more; dividing KB by MB_2_BYTE yields whole GB.
            return kbSize / MB_2_BYTE + "GB";
        }
    }
}
