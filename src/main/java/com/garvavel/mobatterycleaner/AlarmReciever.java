/*
 * Schedules a daily repeating wake-up alarm whose broadcast comes back to this receiver, and on
 * each broadcast posts a notification that opens ActivityMain when tapped. scheduleAlarm must run
 * once for onReceive to be called on schedule.
 */
package com.garvavel.mobatterycleaner;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A daily reminder: the alarm broadcasts here, and the notification it posts opens the app.
 */
public class AlarmReciever extends BroadcastReceiver {
    public void scheduleAlarm(Context context) {
        // The same PendingIntent each time, so a new schedule replaces the earlier one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device. The first firing is one day
        // from now, so an alarm scheduled at noon first fires at noon the next day and then every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarm);
    }

    public void onReceive(Context context, Intent intent) {
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its extras.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel removes the notification once the user taps it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.check_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0, a new reminder replaces an unread one instead of stacking beside
        // it.
        notificationManager.notify(0, notification);
    }
}
