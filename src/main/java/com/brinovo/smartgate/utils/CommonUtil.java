/*
 * Stateless Android helpers. They check through ActivityManager whether a service or activity is
 * running, format a timestamp as a Chinese date string, read the screen size, and show or hide the
 * soft keyboard. ChatMultiRoomUtil uses isActivityRunning to decide which activity gets its
 * broadcast.
 */
package com.brinovo.smartgate.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**工具类*/
public class CommonUtil {

	
	/**
	 * 判断服务是否已经启动
	 * @param context   上下文
	 * @param className 要判断是否已经启动的服务类名
	 * @return
	 */
	public static boolean isServiceRunning(Context context, Class<? extends Service> className) {  
		// Scans up to 100 running services and compares full class names.
		boolean isRunning = false;  
		ActivityManager activityManager = (ActivityManager)  
		context.getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningServiceInfo> serviceList   = activityManager.getRunningServices(100);  
		// An empty list returns false early, which is the same answer the loop would give.
		if (!(serviceList.size()>0)) {  
			return false;  
		}  
		for (int i=0; i<serviceList.size(); i++) {  
			String service = serviceList.get(i).service.getClassName().toString() ;
			if (service.equals(className.getName())) {  
				isRunning = true;  
				break;  
			}  
		}  
		return isRunning;  
	}  
	

	
	/**
	 * 判断程序在前台还是在后台运行
	 * @param context   上下文
	 * @return
	 */
	public static boolean isAPPRunning(Context context){
		// Compares only the package of the first task's top activity, so the result tells whether
		// this app is in front.
		String packageName="com.brinovo.smartgate";
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(100);
		if (list != null && !list.isEmpty()) {
			String currentRunngingPkgName = list.get(0).topActivity.getPackageName();
			return packageName.equals(currentRunngingPkgName);
		}
		return false;
	}
	
	/**
	 * 判断activity是否已经启动
	 * @param context    上下文
	 * @param clazz      要判断是否已经启动的activit类
	 * @return
	 */
	public static boolean isActivityRunning(Context context, Class<? extends Activity> clazz) { 
	   // Returns true when the class is the top activity of any of up to 100 tasks; an activity
	   // lower in a task's stack is not matched.
	   String activityName = clazz.getName();
		boolean isRunning = false;  
		ActivityManager activityManager = (ActivityManager)  
		context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getClassName().equals(activityName)) {
				isRunning =true;
				break;
			}
		}
		return isRunning;
	}  

	/**
	 * 此utils函数返回的日期格式如 2014-7-31 下午 3:46
	 * 
	 * @param longdatetime 传递是具体的时间
	 * @return string 年月日
	 */
	public static String getDate(long longdatetime) {

		// Uses the device's default time zone and locale.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(longdatetime));

		int minuteString = c.get(Calendar.MINUTE);

		// HOUR is the 12-hour field, from 0 to 11, so 12:30 in the afternoon prints as 下午 0:30.
		int hourString = c.get(Calendar.HOUR);

		int year = c.get(Calendar.YEAR);

		// MONTH is zero-based, so January becomes 1 after adding one.
		int month = c.get(Calendar.MONTH) + 1;

		int day = c.get(Calendar.DATE);

		int A_P_M = c.get(Calendar.AM_PM);//得到下午还是上午
		StringBuffer sbBuffer = null;
		sbBuffer = new StringBuffer();
		try {
			// 计算时分
			String stringAM_PM="";
			if (A_P_M == Calendar.AM) {
				stringAM_PM="上午";
			} else if (A_P_M == Calendar.PM) {
				stringAM_PM="下午";
			}

			if (hourString > 12) {
				hourString -= 12;
			}

			// Minutes below 10 get a leading zero: 3:05 PM on 31 July 2014 gives "2014-7-31 下午
			// 3:05". Month and day are never padded.
			if (minuteString < 10) {
				sbBuffer.append(year + "-" + month + "-" + day + " "
						+ stringAM_PM + " " + hourString + ":0" + minuteString);
			} else {
				sbBuffer.append(year + "-" + month + "-" + day + " "
						+ stringAM_PM + " " + hourString + ":" + minuteString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbBuffer.toString();
	}
	/**获取高宽*/
	public static int[] getScreenWandH(Activity activity){
		// Returns {width, height} of the default display in pixels.
		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		int ww = display.widthPixels;
		int hh = display.heightPixels;
		return new int[]{ww,hh};
	}
	
	/**
	 * 主动关闭软键盘
	 * @param ac Activity
	 */
	public static void hideSoftInput(Activity ac){
		InputMethodManager imeManager = (InputMethodManager) ac
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the decor view's window token; any exception is printed rather
		// than thrown.
		if (imeManager.isActive()) {
			try {
				IBinder binder = ac.getWindow().peekDecorView().getWindowToken();
				InputMethodManager imm = (InputMethodManager) ac
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(binder, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 主动显示软键盘
	 * @param ac Activity
	 * @param view View
	 */
	public static void showSoftInput(Activity ac,View view){
		InputMethodManager inputMethodManager = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
		// ADJUST_RESIZE lets the layout shrink to make room for the keyboard before it is forced
		// open.
		ac.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				);
		
		inputMethodManager.showSoftInput(view,
				InputMethodManager.SHOW_FORCED);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.SHOW_FORCED);
	}
	
}
