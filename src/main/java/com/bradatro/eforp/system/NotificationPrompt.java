package com.bradatro.eforp.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 新版本下载进度通知
 */
public class NotificationPrompt {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "download";

	private static NotificationManager getManager() {
		return (NotificationManager) EforpApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Shows or updates the download notification at progress percent.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(int progress) {
		Context context = EforpApplication.getInstance();
		NotificationManager manager = getManager();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载新版本")
				.setContentText(progress + "%")
				.setProgress(100, progress, false)
				.setOngoing(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Removes the download notification.
	 */
	public static void dismissNotification() {
		getManager().cancel(NOTIFICATION_ID);
	}
}
