/*
 * Turns an alarm broadcast into a notification. It reads title, text, subtext, sound and vibration
 * from the intent's extras and adds a tap action that opens Splash. On Android O and later, the
 * notification is built on a high-importance channel, created here if needed. An extra that is
 * missing is read as null.
 */
package com.miratix.xmltv.guide.intent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.miratix.xmltv.guide.R;
import com.miratix.xmltv.guide.Splash;

/**
 * Receives the programme alarm set by BaseActivity.alarmProgramme and posts a notification with
 * the programme's text, the intent's sound and vibration; tapping it opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "alarm";
	/**
	 * Every alarm uses this same id, so a new alarm replaces a notification still showing from an
	 * earlier one.
	 */
	private static final int NOTIFICATION_ID = 123456;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification needs a channel. Creating it on every alarm is harmless
		// because an existing channel with the same id is kept as it is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Tapping the notification starts Splash.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, Splash.class), 0);
		// The extra keys must match exactly, spelling included, the ones the sender puts in the
		// intent. Auto-cancel removes the notification once it is tapped.
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(intent.getStringExtra("Alarm_title"))
				.setContentText(intent.getStringExtra("Alarm_content"))
				.setSubText(intent.getStringExtra("Alarm_subtitle"))
				.setSound((Uri) intent.getParcelableExtra("Ringtone"))
				.setVibrate(intent.getLongArrayExtra("vibrationPatern"))
				.setContentIntent(open)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
