package com.lorvelio.general;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorvelio.R;
import com.lorvelio.activities.SplashActivity;

/**
 * Shows each push message as a notification. Tapping it opens SplashActivity with the message's
 * type, text and parameter, from which Splash picks the screen.
 */
public class PushListenerService extends GcmListenerService {

	private static final String channelId = "notifications";

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("notificationType", data.getString("type"));
		intent.putExtra("notificationMessage", message);
		intent.putExtra("notificationParam", data.getString("param"));
		// A distinct id per message keeps earlier notifications and their extras.
		int notificationId = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, channelId);
		} else
			builder = new Notification.Builder(this).setDefaults(Notification.DEFAULT_ALL);
		builder.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle("Parichay Mitra")
				.setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		notificationManager.notify(notificationId, builder.build());
	}
}
