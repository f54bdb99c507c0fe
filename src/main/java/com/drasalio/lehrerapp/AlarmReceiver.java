/*
 * Turns a fired reminder alarm into a notification. Tapping it opens MainActivity with all of the
 * alarm's extras. The event name sets both the notification id and the request code of the pending
 * intent.
 */
package com.drasalio.lehrerapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Receives the alarm of an event's reminder (ReminderScheduler) and shows a notification that
 * opens MainActivity with the alarm's extras, where the reminder dialog shows them.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getStringExtra("name");
		Intent mainIntent = new Intent(context, MainActivity.class);
		// Copies every extra of the alarm, so MainActivity can read the same name, start and end
		// that the notification shows.
		mainIntent.putExtras(intent);
		// When MainActivity is already on top, it gets the intent in onNewIntent instead of being
		// created again.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A null name gives id 0. Equal names share an id, so a second alarm for the same name
		// replaces the first notification, and FLAG_UPDATE_CURRENT replaces the extras of its
		// pending intent.
		int id = name == null ? 0 : name.hashCode();
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(name)
				.setContentText(intent.getStringExtra("start") + " - " + intent.getStringExtra("end"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
