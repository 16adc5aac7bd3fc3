/*
 * Builds a 49-cell month grid: seven weekday headers followed by six weeks, padded with the last
 * days of the previous month and the first days of the next. setDataAdd works out the shown month
 * from the current date plus offsets. getWeek fills each cell as "day.count", and getView splits
 * that string, greys out days outside the month and highlights either the selected cell or today.
 * addMap supplies the per-day schedule counts and addSelectPosition sets the highlighted cell.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartgate.R;

import java.util.Calendar;
import java.util.Map;

/**
 * 日历格子：第一行为周日到周六，其后六周的日期，每项为"日.日程数"
 */
public class CalendarViewAdapter extends BaseAdapter {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private Context context;
	private Resources res;
	/**
	 * 7 header cells plus 42 day cells, which is six full weeks.
	 */
	private String[] dayNumber = new String[49];
	private int showYear;
	private int showMonth;
	/** 本月天数 */
	private int daysOfMonth;
	/** 本月1日是星期几，0为星期日 */
	private int dayOfWeek;
	/** 上月天数 */
	private int lastDaysOfMonth;
	private int day_c;
	/** 今天所在的位置，不在本页为-1 */
	private int currentFlag = -1;
	private int selectPosition = -1;
	private boolean isShowToday;
	/** 每天的日程数，键为日期 */
	private Map<String, Object> map;

	public CalendarViewAdapter(Context context, Resources res, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c, boolean isShowToday) {
		this.context = context;
		this.res = res;
		setDataAdd(jumpMonth, jumpYear, year_c, month_c, day_c, isShowToday);
	}

	public void setDataAdd(int jumpMonth, int jumpYear, int year_c, int month_c, int day_c,
			boolean isShowToday) {
		this.day_c = day_c;
		this.isShowToday = isShowToday;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() runs first so that no field of the current time leaks into the date. Calendar is
		// lenient, so month offsets roll over: month_c 12 with jumpMonth 1 gives month index 12,
		// which reads back as January of the next year.
		calendar.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = calendar.get(Calendar.YEAR);
		showMonth = calendar.get(Calendar.MONTH) + 1;
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Calendar numbers Sunday as 1, so subtracting 1 gives 0 for Sunday, matching the order of
		// the header cells.
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// The calendar steps back only after this month's values have been read, to get the
		// previous month's length for the leading cells.
		calendar.add(Calendar.MONTH, -1);
		lastDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Today is marked only when the shown month is the current one. For example, a month whose
		// 1st is at cell 10 with day_c 15 puts today at cell 24.
		currentFlag = (showYear == year_c && showMonth == month_c) ? getStartPositon() + day_c - 1 : -1;
		selectPosition = -1;
		// A new month drops the previous selection and counts, so counts from another month are
		// not shown.
		map = null;
		getWeek();
	}

	private void getWeek() {
		for (int i = 0; i < dayNumber.length; i++) {
			if (i < 7) {
				dayNumber[i] = WEEK[i] + ".";
			} else if (i < getStartPositon()) { // 上个月
				// Leading cells count up to the previous month's last day. With the start at 10
				// and a 30-day previous month, cells 7, 8 and 9 get 28, 29 and 30.
				dayNumber[i] = (lastDaysOfMonth - getStartPositon() + i + 1) + ".";
			} else if (i <= getEndPosition()) { // 本月
				String day = String.valueOf(i - getStartPositon() + 1);
				Object count = map == null ? null : map.get(day);
				// Counts are looked up by the unpadded day string and shown only when positive, so
				// the map values must be Integers. A zero or missing count leaves the part after
				// the dot empty.
				dayNumber[i] = day + "." + (count != null && (Integer) count > 0 ? count : "");
			} else { // 下个月
				// Trailing cells restart at 1 in the cell right after the month's end position.
				dayNumber[i] = (i - getEndPosition()) + ".";
			}
		}
	}

	/**
	 * Rebuilds the cell strings with the new counts. Passing null clears them.
	 */
	public void addMap(Map<String, Object> map) {
		this.map = map;
		getWeek();
	}

	public void addSelectPosition(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
		}
		TextView tv_day = (TextView) convertView.findViewById(R.id.tv_calendar_day);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_calendar_count);
		// The limit of -1 keeps the empty string after the dot, so item[1] exists even for headers
		// and for days without schedules.
		String[] item = dayNumber[position].split("\\.", -1);
		tv_day.setText(item[0]);
		tv_count.setText(item[1]);
		boolean inMonth = getStartPositon() <= position && position <= getEndPosition();
		tv_day.setTextColor(inMonth ? Color.BLACK : res.getColor(R.color.black_tv_tint));
		// A selected cell takes precedence. Today's highlight shows only while nothing is selected
		// and isShowToday is set.
		if (position == selectPosition) {
			convertView.setBackgroundColor(res.getColor(R.color.calendar_select));
		} else if (selectPosition < 0 && isShowToday && position == currentFlag) {
			convertView.setBackgroundColor(res.getColor(R.color.calendar_today));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public int getLastDay() {
		return daysOfMonth;
	}

	/** 本页是本月时为今天的日期，否则为空 */
	public String getToDay() {
		return currentFlag < 0 ? "" : String.valueOf(day_c);
	}

	/** 本月1日所在的位置 */
	public int getStartPositon() {
		// Example: when the 1st is a Wednesday, dayOfWeek is 3 and the 1st sits at cell 10. A
		// 31-day month then ends at cell 40.
		return 7 + dayOfWeek;
	}

	/** 本月最后一天所在的位置 */
	public int getEndPosition() {
		return getStartPositon() + daysOfMonth - 1;
	}
}
