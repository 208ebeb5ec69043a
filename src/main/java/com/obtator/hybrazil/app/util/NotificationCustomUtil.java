package com.obtator.hybrazil.app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obtator.hybrazil.app.MainActivity;

public class NotificationCustomUtil {

	public static final int NOTIFICATION_ID = 1;

	/**
	 * Shows title and message in a notification. Tapping it starts MainActivity with the extra
	 * "url", which then opens that post; an empty url just opens the app.
	 */
	public static void sendNotification(Context context, String appName, String title, String message, String url) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("url", url);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setTicker(appName)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
