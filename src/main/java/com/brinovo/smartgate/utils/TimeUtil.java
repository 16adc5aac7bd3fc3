/*
 * Maps weekday indexes to Chinese names and splits time strings into numeric fields.
 */
package com.brinovo.smartgate.utils;

/**时间工具类*/
public class TimeUtil {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * @param dayOfWeek 0为星期日，6为星期六
	 */
	public static String getdatOfWeek(int dayOfWeek) {
		return WEEK_DAYS[dayOfWeek];
	}

	/**
	 * 拆分时间字符串，如"2014-05-06 08:30"得到{年,月,日,时,分}
	 */
	public static String[] getformateTime(String time) {
		// Any run of non-digits acts as one separator. Trimming first keeps leading spaces from
		// producing an empty first field.
		return time.trim().split("[^0-9]+");
	}
}
