/*
 * Shows a scrollable month grid of days and, under it, a list of the user's schedule entries that
 * cover a chosen day. Creating the view builds a grid for the month at offset jumpMonth/jumpYear
 * and posts LOAD_DATA; the schedule request runs in handleBackgroundMessage and its result reaches
 * handleUiMessage through sendUiMessage. There it fills the list for today and passes the month's
 * map to the grid adapter. Horizontal flings shift jumpMonth and rebuild the grid, and tapping a
 * day filters the stored schedule for that day. Every month title and offset change is reported to
 * the host activity through Callback.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CalendarItemAdapter;
import com.brinovo.smartgate.adapter.CalendarViewAdapter;
import com.brinovo.smartgate.entity.CalendarBean;
import com.brinovo.smartgate.entity.UserNotifyMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragment;
import com.brinovo.smartgate.network.httptask.GetUserScheduleHttpTask;
import com.brinovo.smartgate.utils.DensityUtils;
import com.brinovo.smartgate.utils.TimeUtil;
import com.brinovo.smartgate.utils.VCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class CalendarFragment extends BaseWorkerFragment implements GestureDetector.OnGestureListener{
	
	// Message codes: LOAD_DATA goes to the background handler, while UPDATAUI and UPDATAUI_NODATA
	// go back to the UI handler with or without a loaded schedule.
	private static final int LOAD_DATA = 0;
	private static final int UPDATAUI = 1;
	private static final int UPDATAUI_NODATA = 2;

	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	// One adapter is shared by every grid the flipper ever holds; setDataAdd retargets it to a new
	// month instead of creating a new adapter.
	private CalendarViewAdapter calV = null;
	private GridView gridView = null;
	private Callback callback;
	private TextView tv_showTime;
	// Set in onCreate from Calendar.DAY_OF_WEEK minus one, so it runs from 0 (Sunday) to 6
	// (Saturday).
	private int dayOFweek;
	private ListView listView_user;
	// Schedule from the last successful load, or null after a failed load, which makes day taps
	// show an empty list.
	private CalendarBean calendar;
	private VUser user;
	// Day text of the last tapped cell, with everything from its first "." onward dropped.
	private String today;

	/** 滑动页相对本月的月份偏移 */
	private  int jumpMonth = 0;
	/** 滑动页相对今年的年份偏移 */
	private  int jumpYear  = 0;
	/** 今天的年、月、日 */
	private int year_c = 0;
	private  int month_c = 0;
	private  int day_c = 0;
	
	private String currentDate = "";
	
	private boolean isShowToday = true;

	// Offsets and flag travel in the arguments Bundle and are read back in onCreateView, where a
	// missing isShowToday falls back to true.
	public static CalendarFragment newInstance(int jumpMonth,int jumpYear,boolean isShowToday){
		CalendarFragment rf = new CalendarFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("jumpMonth", jumpMonth);
		bundle.putInt("jumpYear", jumpYear);
		bundle.putBoolean("isShowToday", isShowToday);
		rf.setArguments(bundle);
		return rf;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback; any other activity makes this cast throw
		// ClassCastException.
		callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		jumpMonth = getArguments().getInt("jumpMonth");
		jumpYear = getArguments().getInt("jumpYear");
		isShowToday = getArguments().getBoolean("isShowToday", true);
		View view = inflater.inflate(R.layout.calendar_fragment, container,false);
		flipper = (ViewFlipper) view.findViewById(R.id.flipper);
		listView_user = (ListView) view.findViewById(R.id.listView_user);
		tv_showTime = (TextView) view.findViewById(R.id.tv_showTime);
		// month_c, day_c and dayOFweek were filled in onCreate, which the fragment lifecycle runs
		// before onCreateView.
		String week = TimeUtil.getdatOfWeek(dayOFweek);
		tv_showTime.setText(month_c+"月"+day_c+"日"+week);
		flipper.removeAllViews();
		gestureDetector = new GestureDetector(this);
		calV = new CalendarViewAdapter(getActivity(), getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c, isShowToday);
		// addGridView creates the gridView field, so it must run before setAdapter and addView use
		// it.
		addGridView();
		gridView.setAdapter(calV);
		String callBackStr = calV.getShowYear() + "年" + calV.getShowMonth() + "月";
		// The title has the form year + "年" + month + "月" and goes to the host together with the
		// current offsets.
		callback.onClick(callBackStr,jumpMonth,jumpYear,isShowToday);
		if (calV != null) {
			sendEmptyBackgroundMessage(LOAD_DATA);
		}
		flipper.addView(gridView,0);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_out));
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Date date = new Date();
		// Pattern "yyyy-M-d" has no zero padding, so splitting on "-" always yields three plain
		// integers for year, month and day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); 
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		dayOFweek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		user =VCache.getCacheUser(getActivity());
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch(msg.what){
		case LOAD_DATA:
			GetUserScheduleHttpTask task = new GetUserScheduleHttpTask();
			// Asks for the whole shown month, from day "01" to calV.getLastDay(); a month whose
			// adapter reports a last day of 30 is requested as "Y-M-01" to "Y-M-30".
			GetUserScheduleHttpTask.GetUserScheduleHttpResponse response = task.request(
					calV.getShowYear() + "-" + calV.getShowMonth() + "-" + "01", calV.getShowYear()
							+ "-" + calV.getShowMonth() + "-" + calV.getLastDay(),user,
							user.getServiceUrl());
			// A null or failed response still sends UPDATAUI_NODATA, so the list and grid are
			// cleared instead of keeping the previous month's data.
			if (response != null && response.isOk()) {
				Message userSchedule = Message.obtain();
				userSchedule.obj = response.getUser();
				userSchedule.what = UPDATAUI;
				sendUiMessage(userSchedule);
				
			}else {
				Message userNodata = Message.obtain();
				userNodata.what = UPDATAUI_NODATA;
				sendUiMessage(userNodata);
			}
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch(msg.what){
		case UPDATAUI:
			List<UserNotifyMessage> list_user = new ArrayList<UserNotifyMessage>();
			calendar = (CalendarBean) msg.obj;
			// Entries are matched against today's year_c, month_c and day_c, not the shown month.
			// If the adapter's today string is empty, the list stays empty but the map is still
			// applied.
			if (!TextUtils.isEmpty(calV.getToDay())) {
				List<UserNotifyMessage> list_unSort = calendar.getUserNotifyMessage();
				for(UserNotifyMessage message : list_unSort){
					String startStime = message.getCreateTime();
					String endtime = message.getEndTime();
					// An entry whose end time is empty or equals the fixed marker string is kept
					// with no date check.
					if (TextUtils.isEmpty(endtime)||endtime.equals("无限期")) {
						list_user.add(message);
					}else {
						// Both times are split by TimeUtil and read by index as year, month and
						// day.
						String[] formateEndTime = TimeUtil.getformateTime(endtime);
						String[] formateStartTime = TimeUtil.getformateTime(startStime);
						int yearEnd = Integer.valueOf(formateEndTime[0]);
						int yearStart = Integer.valueOf(formateStartTime[0]);
						int monthEnd = Integer.valueOf(formateEndTime[1]);
						int monthStart = Integer.valueOf(formateStartTime[1]);
						int dayEnd = Integer.valueOf(formateEndTime[2]);
						int dayStart = Integer.valueOf(formateStartTime[2]);
						// The branches together keep an entry exactly when start <= reference date
						// <= end, both ends inclusive, compared field by field. For example, start
						// day 1 and end day 10 in the reference month with reference day 5 reaches
						// the last branch and is kept, while reference day 11 fails every branch.
						if (yearEnd > year_c) {
							if (yearStart < year_c) {
								list_user.add(message);	
							}else if (yearStart == year_c && monthStart < month_c) {
								list_user.add(message);	
							}else if (yearStart == year_c && monthStart == month_c && dayStart <=day_c) {
								list_user.add(message);	
							}
						}else if (yearEnd == year_c && monthEnd > month_c) {
							if (yearStart < year_c) {
								list_user.add(message);	
							}else if (yearStart == year_c && monthStart < month_c) {
								list_user.add(message);	
							}else if (yearStart == year_c && monthStart == month_c && dayStart <=day_c) {
								list_user.add(message);	
							}
						}else if (yearEnd == year_c && monthEnd == month_c && yearStart < year_c && day_c <=dayEnd) {
							list_user.add(message);	
						}else if (yearEnd == year_c && monthEnd == month_c && yearStart == year_c && monthStart < month_c && day_c <=dayEnd) {
							list_user.add(message);	
						}else if (yearEnd == year_c && monthEnd == month_c && yearStart == year_c && monthStart == month_c && dayStart <= day_c && day_c <=dayEnd) {
							list_user.add(message);	
						}
					}
				}
			}
			Map<String, Object> map = calendar.getCalendarMap();
			CalendarItemAdapter adapter = new CalendarItemAdapter(getActivity(), list_user);
			listView_user.setAdapter(adapter);
			// The map from the response is handed to the shared adapter, and notifyDataSetChanged
			// redraws the visible grid with it.
			calV.addMap(map);
			calV.notifyDataSetChanged();
			break;
		case UPDATAUI_NODATA:
			List<UserNotifyMessage> list = new ArrayList<UserNotifyMessage>();
			CalendarItemAdapter adapterNodata = new CalendarItemAdapter(getActivity(), list);
			listView_user.setAdapter(adapterNodata);
			calendar = null;
			// Passing null clears any map the adapter held from an earlier month.
			calV.addMap(null);
			calV.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isJumpCalendar = false;
		int gvFlag = 0;         // 每次添加gridview到viewflipper中时给的标记
		// A horizontal drag of more than 50 pixels counts as a month change: finger moving left
		// shows the next month and finger moving right the previous one. jumpYear is never changed
		// here, so only the month offset moves.
		if (e1.getX() - e2.getX() > 50) {
			// 向左滑动
			isJumpCalendar = true;
			jumpMonth++;
			showNextMonth(gvFlag);
		} else if (e1.getX() - e2.getX() < -50) {
			// 向右滑动
			isJumpCalendar = true;
			jumpMonth--;
			showPreMonth(gvFlag);
		}
		return isJumpCalendar;
	}

	private void showPreMonth(int gvFlag) {
		addGridView(); // 添加一个gridView
		// The offset must already be updated by onFling before setDataAdd so that LOAD_DATA and
		// the callback title use the new month.
		calV.setDataAdd(jumpMonth, jumpYear, year_c, month_c, day_c, isShowToday);
		gridView.setAdapter(calV);
		if (calV != null) {
			sendEmptyBackgroundMessage(LOAD_DATA);
		}
		gvFlag++;
		if (calV != null) {
			String callBackStr = calV.getShowYear() + "年"
					+ calV.getShowMonth() + "月";
			callback.onClick(callBackStr,jumpMonth,jumpYear,isShowToday);
		}
		// gvFlag arrives as 0, so the new grid goes in at index 1 after the current one.
		// showPrevious then wraps to it, and removing index 0 leaves the new grid as the flipper's
		// only child.
		flipper.addView(gridView,gvFlag);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_out));
		flipper.showPrevious();
		flipper.removeViewAt(0);
	}

	private void showNextMonth(int gvFlag) {
		addGridView(); // 添加一个gridView
		calV.setDataAdd(jumpMonth, jumpYear, year_c, month_c, day_c, isShowToday);
		gridView.setAdapter(calV);
		if (calV != null) {
			sendEmptyBackgroundMessage(LOAD_DATA);
		}
		if (calV != null) {
			String callBackStr = calV.getShowYear() + "年"
					+ calV.getShowMonth() + "月";
			callback.onClick(callBackStr,jumpMonth,jumpYear,isShowToday);
		}
		gvFlag++;
		// gvFlag arrives as 0 and becomes 1, so the new grid is added after the current one,
		// showNext moves to it, and removeViewAt(0) drops the old grid.
		flipper.addView(gridView,gvFlag);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_out));
		flipper.showNext();
		flipper.removeViewAt(gvFlag-1);
	}

	// Hands raw touch events to the detector so onFling can fire; the grid's own touch listener
	// does the same for touches on the grid.
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// The month and year arguments receive the jumpMonth and jumpYear offsets, not calendar
	// values.
	public interface Callback {
		public void onClick(String date,int month,int year,boolean isShowToday);
	}
	
	/**
	 * 创建grideView
	 */
	private void addGridView() {
		// The grid height is fixed at 276 dp, converted to pixels for the layout params.
		int high = DensityUtils.dip2px(getActivity(), 276);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, high);
		//取得屏幕的宽度
		int screenWith = DensityUtils.getWidth(getActivity());
		int width = DensityUtils.px2dip(getActivity(), screenWith);
		//设置gridView属性
		gridView = new GridView(getActivity());
		// Seven columns give one column per weekday, which is why the click handler can use
		// position % 7 as the weekday index.
		gridView.setNumColumns(7); 
		gridView.setColumnWidth(width / 7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setVerticalScrollBarEnabled(true);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			// 将gridview中的触摸事件回传给gestureDetector
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 点击任何一个item，得到这个item的日期(排除点击的是周日到周六(点击不响应))
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// Only cells from the adapter's start to end position, both inclusive, react to
				// taps; cells outside that range are ignored.
				if (startPosition <= position && position <= endPosition) {
					// After a tap the host is told isShowToday is false, and later fling rebuilds
					// pass that value to setDataAdd.
					isShowToday = false;
					String callBackStr = calV.getShowYear() + "年"
							+ calV.getShowMonth() + "月";
					callback.onClick(callBackStr,jumpMonth,jumpYear,isShowToday);
					String scheduleMonth = calV.getShowMonth();
					String scheduleYear = calV.getShowYear();
					//将item设置为点击选中
					calV.addSelectPosition(position);
					today = (String) gridView.getItemAtPosition(position);
					// split takes a regular expression, so the dot is escaped; the part before the
					// first "." is used as the day number.
					String[] splist = today.split("\\.");
					today = splist[0];
					String week = TimeUtil.getdatOfWeek(position%7);
					tv_showTime.setText(scheduleMonth+"月"+today+"日    "+week);
					//根据“今天”直接跳转界面内容
					List<UserNotifyMessage> list_user = new ArrayList<UserNotifyMessage>();
					// With no loaded schedule, or a blank day, the list is replaced with an empty
					// adapter.
					if (calendar != null) {
						if (!TextUtils.isEmpty(today)) {
							int thisTody = Integer.valueOf(today);
							int thisMonth = Integer.valueOf(scheduleMonth);
							int thisYear = Integer.valueOf(scheduleYear);
							List<UserNotifyMessage> list_unSort = calendar.getUserNotifyMessage();
							for(UserNotifyMessage message : list_unSort){
								String startStime = message.getCreateTime();
								String endtime = message.getEndTime();
								if (TextUtils.isEmpty(endtime)||endtime.equals("无限期")) {
									list_user.add(message);
								}else {
									String[] formateEndTime = TimeUtil.getformateTime(endtime);
									String[] formateStartTime = TimeUtil.getformateTime(startStime);
									int yearEnd = Integer.valueOf(formateEndTime[0]);
									int yearStart = Integer.valueOf(formateStartTime[0]);
									int monthEnd = Integer.valueOf(formateEndTime[1]);
									int monthStart = Integer.valueOf(formateStartTime[1]);
									int dayEnd = Integer.valueOf(formateEndTime[2]);
									int dayStart = Integer.valueOf(formateStartTime[2]);
									// Same inclusive start-to-end test as in handleUiMessage, but
									// against the tapped day and the shown month and year.
									if (yearEnd > thisYear) {
										if (yearStart < thisYear) {
											list_user.add(message);	
										}else if (yearStart == thisYear && monthStart < thisMonth) {
											list_user.add(message);	
										}else if (yearStart == thisYear && monthStart == thisMonth && dayStart <=thisTody) {
											list_user.add(message);	
										}
									}else if (yearEnd == thisYear && monthEnd > thisMonth) {
										if (yearStart < thisYear) {
											list_user.add(message);	
										}else if (yearStart == thisYear && monthStart < thisMonth) {
											list_user.add(message);	
										}else if (yearStart == thisYear && monthStart == thisMonth && dayStart <=thisTody) {
											list_user.add(message);	
										}
									}else if (yearEnd == thisYear && monthEnd == thisMonth && yearStart < thisYear && thisTody <=dayEnd) {
										list_user.add(message);	
									}else if (yearEnd == thisYear && monthEnd == thisMonth && yearStart == thisYear && monthStart < thisMonth && thisTody <=dayEnd) {
										list_user.add(message);	
									}else if (yearEnd == thisYear && monthEnd == thisMonth && yearStart == thisYear && monthStart == thisMonth && dayStart <= thisTody && thisTody <=dayEnd) {
										list_user.add(message);	
									}
								}
							}
						}
					}
					// A new adapter is built on each tap, so the list always shows only the
					// entries for the day just tapped.
					CalendarItemAdapter adapter = new CalendarItemAdapter(getActivity(), list_user);
					listView_user.setAdapter(adapter);
				}
			}
		});
		gridView.setLayoutParams(params);
	}
}
