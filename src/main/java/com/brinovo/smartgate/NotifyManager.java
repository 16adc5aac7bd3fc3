/*
 * Posts status-bar notifications in two forms: a system-layout alert for announcement or chat
 * counts, and a custom-layout news item. nitifyDownloading picks the title, text and id from the
 * type string and stores the id in NOTIFY_ID. cancleDownloading later removes whichever id was
 * posted last. shwoNotify keys each notification by the hash of its content, so notices with
 * different content stack separately and cancleDownloading does not touch them.
 */
package com.brinovo.smartgate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotifyManager {
	private NotificationManager notificationManager;
	private Notification notification;
	private int DOWNLOAD_NOTIFY = 1000;
	private int NOTIFY_ID = 1;

	// 添加通知显示
	public void nitifyDownloading(final Context context, int sum,
			String content, String type,
			Class<? extends android.app.Activity> activityClass,
			int positionType) {

		String tickerText = null;
		String contextTitle = null;
		String contextText = null;
		// Any other type leaves the texts null and reuses the id from the previous call, which is
		// 1 at first.
		if ("VNotifyService".equals(type)) {
			tickerText = sum + "条新公告";
			contextTitle = sum + "条新公告";
			contextText = "请到智慧门查看";
			NOTIFY_ID = 1;
		} else if ("XmppService".equals(type)) {
			tickerText = sum + "新消息";
			contextTitle = tickerText;
			contextText = content;
			NOTIFY_ID = 2;
		}

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 创建一个通知 图表，标题，时间
		notification = new Notification(R.drawable.ic_volvo_logo, tickerText,
				System.currentTimeMillis());
		// Removed from the bar once the user taps it.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;// 自动取消通知
		notification.defaults = Notification.DEFAULT_SOUND;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 点击通知之后准备跳转activity
		intent.setClass(context, activityClass);
		// 跳转
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// 点击后跳转
		intent.putExtra("id", NOTIFY_ID);
		intent.putExtra("positionType", positionType);
		// Using NOTIFY_ID as the request code keeps the announcement and chat PendingIntents
		// apart, and FLAG_CANCEL_CURRENT replaces the old one so the newest positionType extra is
		// delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				NOTIFY_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// 设置通知显示
		notification.setLatestEventInfo(context, contextTitle, contextText,
				pendingIntent);
		notificationManager.notify(NOTIFY_ID, notification);

	}

	/**
	 * 取消
	 */
	public void cancleDownloading(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the id left by the last nitifyDownloading call; for example, after a chat
		// notice it removes id 2 and leaves id 1.
		manager.cancel(NOTIFY_ID);
		
	}

	/**
	 * 显示通知
	 */
	@SuppressLint("NewApi")
	public void shwoNotify(final Context context,
			Class<? extends Activity> cls, String title, String content,
			String time) {

		Intent resultIntent = new Intent(context, cls);
		resultIntent.putExtra("positionType", 7);
		// Builds a back stack from the activity's declared parents, so Back from the opened screen
		// returns to its parent instead of leaving the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(cls);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews view_custom = new RemoteViews(context.getPackageName(),
				R.layout.view_custom);
		view_custom.setImageViewResource(R.id.custom_icon,
				R.drawable.ic_volvo_logo);
		view_custom.setTextViewText(R.id.tv_custom_title, title);
		view_custom.setTextViewText(R.id.tv_custom_content, content);
		view_custom.setTextViewText(R.id.tv_custom_time, time);

		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContent(view_custom).setContentIntent(resultPendingIntent)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setWhen(System.currentTimeMillis()).setTicker("有新资讯")
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
				.setSmallIcon(R.drawable.ic_volvo_logo);
		Notification notify = mBuilder.build();
		notify.flags = notify.flags | Notification.FLAG_AUTO_CANCEL;// 自动取消通知
		notify.contentView = view_custom;
		// content must be non-null; identical texts share an id, so posting the same content again
		// replaces the earlier notification.
		mNotificationManager.notify(content.hashCode(), notify);

	}

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;

}
