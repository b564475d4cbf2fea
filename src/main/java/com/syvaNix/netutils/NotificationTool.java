/*
 * Posts and cancels progress notifications through one NotificationManager, held by a singleton
 * that is created lazily and synchronized.
 */
package com.syvaNix.netutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * 描述： 通知栏进度通知（API 26以下使用）
 */
public class NotificationTool {
	private static NotificationTool instance;
	private final NotificationManager manager;

	private NotificationTool(Context context) {
		// The manager comes from the application context, so the singleton does not keep the first
		// caller's activity alive.
		manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized NotificationTool getInstance(Context context) {
		// Only the first caller's context is used; later calls get the same instance and their
		// context is ignored.
		if (instance == null) {
			instance = new NotificationTool(context);
		}
		return instance;
	}

	/**
	 * 发送常驻通知，带进度条
	 * 
	 * @param ongoing 是否常驻（不可被清除）
	 */
	public void SendLockNotification(Context context, int id, String ticker, String title, String content,
			int smallIcon, boolean ongoing, int max, int progress) {
		// setOnlyAlertOnce lets repeated posts update the determinate bar (progress out of max)
		// without alerting again.
		Notification notification = new NotificationCompat.Builder(context)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(smallIcon)
				.setOngoing(ongoing)
				.setOnlyAlertOnce(true)
				.setProgress(max, progress, false)
				.build();
		// Posting again with the same id replaces the earlier notification.
		manager.notify(id, notification);
	}

	public void cancelNotification(int id) {
		manager.cancel(id);
	}
}
