/*
 * Picks the next reminder slot from the current local time, stores it as a date-time string under
 * the "DailyTIme" preference, and schedules a wake-up broadcast to AlarmReceiver for that moment.
 * setupDailyReminder writes the preference before calling scheduleExactAlarm, which reads it back,
 * so the stored string is the only handoff between them. cancelAlarm rebuilds the same broadcast
 * with request code 1234 so the system can drop it.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velrivia.up.cplan.user.AlarmReceiver;

import app.sync.AppPreferences;
import app.sync.DateTimeHelper;
import app.sync.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyReminderScheduler {

    private final Context context;

    public DailyReminderScheduler(Context context) {
        this.context = context;
    }

    /**
     * Takes no parameter and reads the stored slot, so callers must write "DailyTIme" first; a
     * parse failure, a missing date or a scheduling error is printed in the catch and leaves no
     * alarm set.
     */
    private void scheduleExactAlarm() {
        try {
            String nextTime = AppPreferences.getInstance(context).getString("DailyTIme");
            Date date = DateTimeHelper.getInstance().parseDateTime(nextTime);
            DebugLog.logError(" TIME " , "SHAREPREFRANCE NEXT TIME  : "+nextTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("TIME", nextTime);

            // Request code 1234 and the AlarmReceiver component identify this alarm;
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for it, so the new TIME extra is
            // the one delivered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Scheduling again with an equal PendingIntent replaces the earlier alarm rather than
            // adding a second one.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when reminderEnabled is false and notifyChange is true, and otherwise just logs; a
     * null argument fails on unboxing and ends in the catch.
     */
    public void setupDailyReminder(Boolean reminderEnabled,Boolean notifyChange) {
        try {

                DebugLog.logError("NOTIFY CHANGE : " , "iniAppCallRemainder");

            if (!reminderEnabled && notifyChange) {

                // Both flags are stored before any time check, so they stay set even if scheduling
                // later fails.
                AppPreferences.getInstance(context).putBoolean("DailyRemainder", true);
                AppPreferences.getInstance(context).putBoolean("S10PersonCall", true);
                // Get the current time
                String currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());

                // Check the time range for the call
                if (DateTimeHelper.getInstance().isWithinTimeRange("07:59", "20:00", currentTime)) {

                    // Schedule notifications for specific time ranges
                    if (DateTimeHelper.getInstance().isWithinTimeRange("07:59", "11:00", currentTime)) {
                        // Time is between 08:00 and 11:00
                        String next11am = DateTimeHelper.getInstance().combineWithDate("11:00",true);
                        // Branches are tried top to bottom and neighbouring ranges share an edge
                        // minute such as 10:59 to 11:00, so the earlier branch wins when both
                        // accept it. Example: at 09:30 the first range matches and 11:00 is stored
                        // with flag true.
                        AppPreferences.getInstance(context).putString("DailyTIme", next11am);
                        scheduleExactAlarm();

                    } else if (DateTimeHelper.getInstance().isWithinTimeRange("10:59", "14:00", currentTime)) {
                        // Time is between 11:00 and 14:00
                        String next2pm = DateTimeHelper.getInstance().combineWithDate("14:00",true);
                        AppPreferences.getInstance(context).putString("DailyTIme", next2pm);
                        scheduleExactAlarm();

                    } else if (DateTimeHelper.getInstance().isWithinTimeRange("13:59", "17:00", currentTime)) {
                        // Time is between 14:00 and 17:00
                        String next5pm = DateTimeHelper.getInstance().combineWithDate("17:00",true);
                        AppPreferences.getInstance(context).putString("DailyTIme", next5pm);
                        scheduleExactAlarm();

                    } else if (DateTimeHelper.getInstance().isWithinTimeRange("16:59", "20:00", currentTime)) {

                        // Time is between 17:00 and 20:00
                        String next8am = DateTimeHelper.getInstance().combineWithDate("08:00",false);

                        // From this range on, the slot wraps to 08:00 and the flag passed to
                        // combineWithDate becomes false.
                        AppPreferences.getInstance(context).putString("DailyTIme", next8am);
                        scheduleExactAlarm();


                    }else{
                        String next8am = DateTimeHelper.getInstance().combineWithDate("08:00",false);
                        AppPreferences.getInstance(context).putString("DailyTIme", next8am);
                        scheduleExactAlarm();
                    }

                } else {
                    // Outside the range 08:00 to 20:00
                    String time = "07:59";


                    // Both strings carry only hours and minutes, so they parse onto the same
                    // default date and the comparison below is purely by time of day.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    Date endDate = inputFormat.parse(time);
                    Calendar calendarEnd1 = Calendar.getInstance();
                    calendarEnd1.setTime(endDate);

                    SimpleDateFormat inputFormat2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    Date endDate2 = inputFormat2.parse(currentTime);
                    Calendar calendarEnd2 = Calendar.getInstance();
                    calendarEnd2.setTime(endDate2);



                    //  comparing current time is after end date or before as we need specific start and end
                    if (endDate2.after(endDate)) {
                       // time out of range
                        String next8am = DateTimeHelper.getInstance().combineWithDate("08:00",false);

                        // Example: 22:30 is after 07:59, so this late-evening case stores 08:00
                        // with flag false.
                        AppPreferences.getInstance(context).putString("DailyTIme", next8am);
                        scheduleExactAlarm();

                    } else {
                        // Example: 05:10 is not after 07:59, so this early-morning case stores
                        // 08:00 with flag true.
                        String next8am = DateTimeHelper.getInstance().combineWithDate("08:00",true);
                        AppPreferences.getInstance(context).putString("DailyTIme", next8am);
                        scheduleExactAlarm();
                    }



                }



            }else{
                DebugLog.logError("DailyNotify :" ,"False");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the alarm from scheduleExactAlarm through the same receiver class and request code;
     * extras such as TIME take no part in that match.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        int intentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234, intent, intentFlags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            DebugLog.logError(" ALARM RECEIVER  " , "REMAINDER STOP");
            alarmManager.cancel(pendingIntent);
        }else {
            DebugLog.logError(" ALARM RECEIVER  " , "REMAINDER STOP NOT WORKING");

        }
    }

}
