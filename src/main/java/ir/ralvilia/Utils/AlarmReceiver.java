/*
 * Schedules and cancels an AlarmManager broadcast aimed at this receiver, either once or daily,
 * and posts a notification when it fires; tapping the notification relaunches the splash screen.
 * setAlarm and cancelAlarm both build their PendingIntent through alarmIntent with the same
 * request code and target, so the system treats them as one alarm. onReceive reuses that code as
 * the notification id, so a new reminder replaces one that is still showing. Both static methods
 * read G.context, which must be set before either is called.
 */
package ir.ralvilia.Utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import ir.ralvilia.Activity.ActivitySplash;
import ir.ralvilia.App.G;
import ir.ralvilia.R;

import java.util.Calendar;

/**
 * The daily study reminder. setAlarm sets it at the time kept in the default preferences
 * ("hourOfDay", "minute"; 20:30 when none is kept), cancelAlarm removes it, and onReceive shows the
 * notification, which opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";
    private static final int ALARM_ID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 on. Creating the channel on every
        // broadcast keeps it present without a separate setup step, and creating an existing id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "یادآوری", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(context, ActivitySplash.class);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK drops any
        // screens the app already has open, so a tap always starts again from the splash.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, ALARM_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_next_day)
                .setContentTitle("یادآوری")
                .setContentText("وقت تمرین زبان انگلیسی است")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(ALARM_ID, builder.build());
    }

    /**
     * Sets the reminder for the next time the kept hour and minute come round (today, or tomorrow
     * when that time has passed), repeating every day when repeat is true, once otherwise. A new
     * call replaces the reminder set before.
     */
    public static void setAlarm(boolean repeat) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt("hourOfDay", 20));
        calendar.set(Calendar.MINUTE, preferences.getInt("minute", 30));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: the kept time is 20:30 and it is now 21:00, so today's 20:30 is past and the
        // alarm moves to tomorrow at 20:30. At exactly 20:30:00 the <= also moves it, so no alarm
        // is set for the current instant.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) G.context.getSystemService(Context.ALARM_SERVICE);
        if (repeat) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent());
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent());
        }
    }

    public static void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) G.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent());
    }

    // The same request code and intent each time, so cancel finds the alarm that set made.
    private static PendingIntent alarmIntent() {
        return PendingIntent.getBroadcast(G.context, ALARM_ID, new Intent(G.context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
