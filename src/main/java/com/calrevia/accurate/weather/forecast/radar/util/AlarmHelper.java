/*
 * Starts and stops the ongoing notification and schedules the alarms that drive it, plus three
 * daily alarms. startNotifications launches NotificationService and then schedules a repeating
 * broadcast to AlarmOngoingNotification. stopNotifications removes the notification and that
 * broadcast alarm. The daily alarms start AlarmService with the hour in the HOUR_OF_DAY extra.
 * Each scheduling path cancels first, and a cancel only finds an alarm when it rebuilds a
 * PendingIntent with the same request code and an intent for the same component.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;

import com.calrevia.accurate.weather.forecast.radar.receiver.AlarmOngoingNotification;
import com.calrevia.accurate.weather.forecast.radar.service.AlarmService;
import com.calrevia.accurate.weather.forecast.radar.service.NotificationService;

import java.util.Calendar;

public class AlarmHelper {

    /**
     * Request code shared by scheduling and cancelling the broadcast alarm; the two must agree or
     * the cancel misses the scheduled alarm. It is separate from codes 111 to 113, which belong to
     * service PendingIntents.
     */
    private static int requestCode = 102;

    public static void startNotifications(Context context) {
        // start notification service
        context.startService(new Intent(context, NotificationService.class));
        // schedule notification update alarm
        scheduleOngoingAlarm(context);
    }

    public static void stopNotifications(Context context) {
        // cancel the ongoing notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Removes the notification posted under id 1122. The daily alarms are left scheduled.
        notificationManager.cancel(1122);

        // cancel alarm update notification for activated views
        cancelOngoingAlarm(context);
    }

    private static void cancelOngoingAlarm(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmOngoingNotification.class);
            // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, and
            // AlarmManager.cancel then drops every alarm whose intent matches this one. Any
            // exception is only printed.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a repeating 15-minute broadcast for the ongoing notification
     */
    private static void scheduleOngoingAlarm(Context context) {
        // Cancelling first leaves at most one ongoing alarm, even after repeated calls.
        cancelOngoingAlarm(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmOngoingNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long now = SystemClock.elapsedRealtime();
        // Uses the elapsed-realtime clock, so wall-clock or time-zone changes do not shift the
        // alarm, and WAKEUP wakes the device. The first delivery comes about 15 minutes from now
        // and then roughly every 15 minutes; being inexact lets the system batch it.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    /**
     * 6 am, 12n, 6 pm
     */
    public static void scheduleDailyAlarms(Context context) {
        // Clearing the three codes first means calling this again never adds a second set of
        // alarms.
        cancelDailyAlarms(context);
        scheduleDailyAlarm(context, 111, 6, 00, 00);
        scheduleDailyAlarm(context, 112, 12, 00, 00);
        scheduleDailyAlarm(context, 113, 18, 00, 00);
    }

    /**
     * The requestCode parameter hides the static field of the same name. Each call's code keeps
     * its alarm distinct from the other two.
     */
    public static void scheduleDailyAlarm(Context context, int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // create calendar
        Calendar calendar = Calendar.getInstance();
        // Keeps today's date and replaces only the time fields; the milliseconds stay from the
        // current time. For example, at 14:30 with hour 12 the trigger is 12:00 today, which is
        // already past, so AlarmManager treats it as due at once and then repeats daily.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelDailyAlarms(Context context) {

        // No extra is needed here: PendingIntent matching ignores extras, so this intent matches
        // the ones built with HOUR_OF_DAY. The codes 111 to 113 select each alarm.
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);

        pendingIntent = PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);

        pendingIntent = PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);

    }
}
