/*
 * Drives the reminder and midnight-reset receivers through Robolectric's shadow alarm and
 * notification managers. Each test arms an alarm, fires it by hand, and then idles the main looper
 * so the receiver's work finishes before the asserts. The asserts check the shared preferences
 * "MyPref" flags (isUserlogin, DailyRemainder, S10PersonCall, DailyTIme) and the alarms left
 * scheduled per receiver class. Expected trigger times are recomputed from timestamps taken before
 * and after the code under test, so a minute rolling over in between does not fail a test.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.services.MyBroadcastReceiver;
import com.velrivia.up.cplan.user.AlarmReceiver;
import com.velrivia.up.cplan.user.Home_User_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.sync.DateTimeHelper;

/** Daily call reminder (AlarmReceiver / DailyReminderScheduler) and the midnight reset (MyBroadcastReceiver). */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends AppTestSupport {
    /**
     * The posted notification's text and big text must match this string character for character.
     */
    private static final String REMINDER_TEXT =
            "आज आपने C-Plan व्यक्ति को कॉल किया नहीं हे. क्या आप C-Plan व्यक्ति को कॉल करना चजते हे!";

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Uses the same preference file that the schedulers and receivers read and write.
        prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void reminderFiresForSignedInUserAndArmsTheNextSlot() throws Exception {
        prefs.edit().putBoolean("isUserlogin", true).commit();
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(Home_User_Activity.class).setup();
        long after = System.currentTimeMillis();

        // Opening the user home with isUserlogin set is what arms the reminder; onlyAlarm also
        // checks that exactly one was armed.
        ScheduledAlarm reminder = onlyAlarm(AlarmReceiver.class);
        String time = prefs.getString("DailyTIme", null);
        assertEquals(time, shadowOf(reminder.operation).getSavedIntent().getStringExtra("TIME"));
        // The alarm's trigger must equal the stored DailyTIme parsed back, so the saved string and
        // the scheduled instant agree.
        assertEquals(DateTimeHelper.getInstance().parseDateTime(time).getTime(), reminder.triggerAtTime);
        // Either timestamp may be the one the scheduler saw. For example, a setup spanning
        // 10:59:59 to 11:00:01 yields 11:00 or 14:00, and either is accepted.
        assertTrue("reminder at " + time, reminder.triggerAtTime == nextSlot(before) || reminder.triggerAtTime == nextSlot(after));
        assertTrue(prefs.getBoolean("DailyRemainder", false));

        long fired = System.currentTimeMillis();
        alarms.fireAlarm(reminder);
        // Idling runs the receiver's posted work, so the notification and the next alarm exist
        // before the asserts below.
        shadowOf(Looper.getMainLooper()).idle();
        long handled = System.currentTimeMillis();

        // Notification id 1 is the id the action intents below refer to.
        Notification notification = notifications.getNotification(1);
        assertNotNull("reminder posted", notification);
        assertEquals("C-Plan", notification.getChannelId());
        // The channel must have been created on the manager itself, not only named on the
        // notification.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("C-Plan"));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(REMINDER_TEXT, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(REMINDER_TEXT, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A bitmask check, so other default flags may be set alongside vibrate.
        assertTrue("vibrate default kept", (notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals(2, notification.actions.length);
        assertEquals("कॉल", notification.actions[0].title.toString());
        assertEquals("रद्द", notification.actions[1].title.toString());
        // the next slot is armed again and the day's flag is back on
        ScheduledAlarm next = onlyAlarm(AlarmReceiver.class);
        // The receiver itself re-arms the next slot, computed from the fire time, and stores the
        // new DailyTIme.
        assertEquals(DateTimeHelper.getInstance().parseDateTime(prefs.getString("DailyTIme", null)).getTime(), next.triggerAtTime);
        assertTrue(next.triggerAtTime == nextSlot(fired) || next.triggerAtTime == nextSlot(handled));
        assertTrue(prefs.getBoolean("DailyRemainder", false));

        // "कॉल" opens the user home
        drainStartedActivities();
        // Sending the first action's PendingIntent must start the user home carrying the
        // notification id as an extra.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Home_User_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("notificationId", 0));

        // "रद्द" goes to NotificationReceiver, which dismisses it
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second action is handled, the manager no longer holds notification 1.
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void reminderStaysQuietWhenSignedOutCalledOrWithoutTime() {
        // The scheduler is used directly, without the home screen, so isUserlogin is still unset
        // at this point.
        DailyReminderScheduler scheduler = new DailyReminderScheduler(app);
        scheduler.setupDailyReminder(false, true);
        assertTrue(prefs.getBoolean("DailyRemainder", false));
        assertNotNull(onlyAlarm(AlarmReceiver.class));

        // not signed in: nothing posted, nothing re-armed by the receiver
        alarms.fireAlarm(onlyAlarm(AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Fired while signed out, the receiver posts nothing, and the fired alarm is gone with
        // none armed in its place.
        assertEquals(0, notifications.size());
        assertTrue(alarmsFor(AlarmReceiver.class).isEmpty());

        // signed in but already called a member today (what CPlanMemberDetails' call leaves behind)
        prefs.edit().putBoolean("isUserlogin", true).commit();
        scheduler.setupDailyReminder(false, true);
        // Clears both day flags and cancels, the same state a completed call leaves behind.
        prefs.edit().putBoolean("S10PersonCall", false).putBoolean("DailyRemainder", false).commit();
        scheduler.cancelAlarm();
        assertTrue("call clears the day's reminder", alarmsFor(AlarmReceiver.class).isEmpty());
        // A direct broadcast carrying a valid TIME extra still posts nothing while the day's flags
        // are off.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("TIME", prefs.getString("DailyTIme", null)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        // and the user home, opened again that day, arms no reminder
        Robolectric.buildActivity(Home_User_Activity.class).setup();
        assertTrue(alarmsFor(AlarmReceiver.class).isEmpty());

        // a delivery without TIME posts nothing
        prefs.edit().putBoolean("DailyRemainder", true).commit();
        // DailyRemainder is turned back on, so the lack of TIME is the only reason nothing is
        // posted.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        // Without TIME, the receiver leaves the flag as it found it.
        assertTrue(prefs.getBoolean("DailyRemainder", false));
    }

    @Test
    public void midnightResetRearmsTheReminderAndCancelStopsBoth() {
        long before = System.currentTimeMillis();
        MidnightAlarmScheduler midnight = new MidnightAlarmScheduler(app);
        midnight.scheduleRepeatingAlarm();
        long after = System.currentTimeMillis();
        ScheduledAlarm reset = onlyAlarm(MyBroadcastReceiver.class);
        // The reset repeats daily, and its first trigger must fall within a second after the next
        // midnight.
        assertEquals(AlarmManager.INTERVAL_DAY, reset.interval);
        assertTrue("first reset at the coming midnight",
                isNextMidnight(reset.triggerAtTime, before) || isNextMidnight(reset.triggerAtTime, after));

        // the day's call was made: flags off, no reminder armed
        prefs.edit().putBoolean("S10PersonCall", false).putBoolean("DailyRemainder", false).commit();
        // Firing the reset with both flags off must turn both back on and arm one reminder at the
        // stored DailyTIme.
        alarms.fireAlarm(reset);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("S10PersonCall", false));
        assertTrue(prefs.getBoolean("DailyRemainder", false));
        ScheduledAlarm reminder = onlyAlarm(AlarmReceiver.class);
        assertEquals(DateTimeHelper.getInstance().parseDateTime(prefs.getString("DailyTIme", null)).getTime(), reminder.triggerAtTime);

        // logout path: both schedulers cancel their alarms
        midnight.scheduleRepeatingAlarm();
        new DailyReminderScheduler(app).cancelAlarm();
        midnight.cancelAlarm();
        assertTrue(alarmsFor(AlarmReceiver.class).isEmpty());
        assertTrue(alarmsFor(MyBroadcastReceiver.class).isEmpty());
    }

    /**
     * Matches an alarm to a receiver by the component class name of the intent saved in its
     * PendingIntent.
     */
    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private ScheduledAlarm onlyAlarm(Class<?> receiver) {
        List<ScheduledAlarm> found = alarmsFor(receiver);
        // Exactly one alarm per receiver is required, which also catches duplicate scheduling.
        assertEquals("alarms for " + receiver.getSimpleName(), 1, found.size());
        return found.get(0);
    }

    private void drainStartedActivities() {
        // Empties Robolectric's queue of started activities, so the next read returns only what
        // the notification action started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // skip what the screens started before
        }
    }

    /** First of today's/tomorrow's 08:00, 11:00, 14:00, 17:00 after the minute of now. */
    private static long nextSlot(long now) {
        // Slots are compared as minute of day with a strict greater-than. At 10:30 (630), 8:00
        // (480) is passed and 11:00 (660) wins. At exactly 11:00 the next slot is 14:00, and after
        // 17:00 it is 08:00 the next day.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int minuteOfDay = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int hour : new int[]{8, 11, 14, 17}) {
            if (hour * 60 > minuteOfDay) {
                c.set(Calendar.HOUR_OF_DAY, hour);
                return c.getTimeInMillis();
            }
        }
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        return c.getTimeInMillis();
    }

    private static boolean isNextMidnight(long trigger, long now) {
        // Builds the next midnight from now. At 22:15 this is 00:00:00.000 the following day, and
        // triggers up to 00:00:00.999 are accepted.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return trigger >= c.getTimeInMillis() && trigger < c.getTimeInMillis() + 1000;
    }
}
