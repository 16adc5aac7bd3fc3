/*
 * Converts between dp and pixels using the display density. It also reports the screen size and
 * the drawable folder name that matches the screen's density bucket.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**屏幕密度与尺寸工具类*/
public class DensityUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to nearest: 3dp at density 1.5 gives
		// 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 当前屏幕密度对应的图片目录名，如drawable-hdpi
	 */
	public static String getImageType(Context context) {
		// Each bucket takes every dpi up to its upper bound, so 213 lands in drawable-hdpi and
		// anything above the extra-high bound falls to drawable-xxhdpi.
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return "drawable-ldpi";
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "drawable-mdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "drawable-hdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "drawable-xhdpi";
		}
		return "drawable-xxhdpi";
	}
}
