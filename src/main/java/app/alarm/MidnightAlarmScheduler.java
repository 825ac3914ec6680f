/*
 * Schedules a broadcast to MyBroadcastReceiver that first fires at the coming midnight and then
 * repeats about once a day, with setInexactRepeating letting the system shift each delivery.
 * cancelAlarm removes it by rebuilding the same PendingIntent with request code 1222.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velrivia.up.cplan.services.MyBroadcastReceiver;

import java.util.Calendar;

public class MidnightAlarmScheduler {
    private final Context context;

    public MidnightAlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleRepeatingAlarm() {
        try {
            Calendar calendar = Calendar.getInstance();


            // Moving one day ahead before zeroing the time keeps the first trigger in the future:
            // at 15:20 it is the coming 00:00, and at 00:05 it is almost 24 hours away.
            calendar.add(Calendar.DAY_OF_YEAR, 1);


            // Set the calendar to 00:00 (12:00 AM)
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // Create an intent for the BroadcastReceiver
            Intent intent = new Intent(context, MyBroadcastReceiver.class);

            // Create a PendingIntent to be triggered at the specified time
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    1222,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // Get the AlarmManager service
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Set the repeating alarm
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,  // Repeat every day
                    pendingIntent
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the scheduled alarm by the same receiver class and request code 1222; without an alarm
     * service it does nothing.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(context, MyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1222, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
