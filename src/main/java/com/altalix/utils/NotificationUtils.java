/*
 * Shows upload progress in a status-bar notification that uses a custom progress-bar layout.
 * initNotification must run before updateNotification, which posts the notification on every call.
 * cancelNotification removes it and does nothing if init never ran.
 */
package com.altalix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.draberia.zzb.R;

public class NotificationUtils {
	private Notification notification = null;
	private NotificationManager manager = null;
	private int NOTIFICATION_ID;
	Context mContext;
	public NotificationUtils(Context context){
		mContext = context;
	}
	public void initNotification(String cacheKey,Intent intent){
		notification = new Notification();
		// 通知来时，右上角图标
		notification.icon = R.drawable.ic_launcher;

		long when = SystemClock.currentThreadTimeMillis();
		notification.when = when;

		// 通知的时候，状态栏的提示
		notification.tickerText = "正在上传...";
		// The id comes from the cache key, so uploads with the same key share one notification and
		// each update replaces the last.
		NOTIFICATION_ID = cacheKey.hashCode();
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notify_content);
		// The bar runs from 0 to 100 and starts at zero with a "0%" label.
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.textView1, "进度"
				+ "0%");
		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		manager = (NotificationManager) mContext.getSystemService(
				Context.NOTIFICATION_SERVICE);
	}
	/**
	 * Expects a value from 0 to 100, shown on the bar and as a percent label; the first call is
	 * what makes the notification appear.
	 */
	public void updateNotification(int curProgress){
		notification.contentView.setProgressBar(R.id.progressBar1, 100,
				curProgress, false);
		notification.contentView.setTextViewText(R.id.textView1, "进度"
				+ curProgress + "%");
		manager.notify(NOTIFICATION_ID, notification);
	}
	public void cancelNotification(){
		if (manager != null) {
			manager.cancel(NOTIFICATION_ID);
		}
	}
}
