/*
 * Holds the library's version name as a compile-time string constant.
 */
package com.zaltatro.download;

public final class Build {
    public static final String VSERSION_NAME = "13.10.15";
}
