/*
 * Tests the admin "sync pending" notification from end to end under Robolectric. Opening the admin
 * home schedules a job for NetworkSchedulerService. While the job runs, that service keeps a
 * ConnectivityReceiver registered, and it removes the receiver when the job stops. The first test
 * stores a village row marked IsSync=1, turns the shadow network off and on, and broadcasts a
 * connectivity change after each step. It then checks notification id 1 and both of its actions.
 * The second test checks that nothing is posted when no data is waiting or when the "admin" pref
 * is false.
 */
package com.velrivia.up.cplan.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.admin.Home_Admin_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import app.data.DatabaseHelper;

/** Admin sync-pending notice: job scheduled by the admin home, receiver registered while the job runs. */
@RunWith(RobolectricTestRunner.class)
public class SyncNoticeTest extends AppTestSupport {

    @Test
    public void networkBackWithPendingDataPostsSyncNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The admin flag is committed before the home is built. The second test clears it to show
        // that the receiver posts nothing for a non-admin.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("admin", true).commit();
        Robolectric.buildActivity(Home_Admin_Activity.class).setup();
        // Job id 0 is the job the admin home is expected to schedule. getPendingJob returns null
        // when no job has that id, and the next assertion catches that case.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        assertNotNull("admin home schedules the job", job);
        assertEquals(NetworkSchedulerService.class.getName(), job.getService().getClassName());

        ServiceController<NetworkSchedulerService> service = Robolectric.buildService(NetworkSchedulerService.class).create();
        // onStartJob is called directly with null parameters. A result of true means the job stays
        // running, and a count of exactly 1 shows that it registered one connectivity receiver.
        assertTrue(service.get().onStartJob(null));
        assertEquals(1, connectivityReceivers(app));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // This row is the pending data. IsSync 1 marks it as not yet uploaded, and the receiver
        // needs such a row before it posts anything.
        ContentValues pending = new ContentValues();
        pending.put("id", "v1");
        pending.put("village_name", "गाँव");
        pending.put("IsSync", 1);
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertRecord("village", pending);
        db.close();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is kept so it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        connectivityChanged(app);
        // Id 1 is the notification id checked throughout. With no active network nothing is
        // posted, even though a pending row exists.
        assertNull("offline: no notice", notifications.getNotification(1));

        shadowOf(cm).setActiveNetworkInfo(online);
        connectivityChanged(app);
        Notification notice = notifications.getNotification(1);
        assertNotNull("network back with pending data: notice", notice);
        assertEquals(app.getString(R.string.app_name), notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.sync_Data), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("हाँ", notice.actions[0].title.toString());
        assertEquals("नहीं", notice.actions[1].title.toString());

        // "हाँ" opens the admin home asking for the sync
        while (shadowOf(app).getNextStartedActivity() != null) {
            // skip what the home started
        }
        // Sending the first action's PendingIntent starts an activity, and idling the main looper
        // lets Robolectric record that start.
        notice.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Home_Admin_Activity.class.getName(), opened.getComponent().getClassName());
        // The extra is the string "true", not a boolean.
        assertEquals("true", opened.getStringExtra("dataSync"));

        // "नहीं" goes to NotificationReceiver, which dismisses it
        notice.actions[1].actionIntent.send();
        // Idling runs NotificationReceiver, so notification id 1 is already cancelled when the
        // check runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(1));

        // If onStopJob left the receiver registered, the count here would still be 1.
        service.get().onStopJob(null);
        assertEquals("receiver gone when the job stops", 0, connectivityReceivers(app));
    }

    @Test
    public void noNoticeWithoutPendingDataOrForNonAdmin() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        NetworkSchedulerService service = Robolectric.buildService(NetworkSchedulerService.class).create().get();
        // No activity schedules the job in this test, so the service is created and started by
        // hand.
        service.onStartJob(null);
        assertEquals(1, connectivityReceivers(app));

        // Admin is true but no IsSync row exists yet, so the broadcast must post nothing.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("admin", true).commit();
        connectivityChanged(app);
        assertEquals("nothing waiting to upload", 0, notifications.size());

        ContentValues pending = new ContentValues();
        pending.put("id", "p1");
        pending.put("IsSync", 1);
        DatabaseHelper db = new DatabaseHelper(app);
        // Data is waiting in CPlanperson before admin is cleared, so only the non-admin flag can
        // keep the next broadcast from posting.
        db.insertRecord("CPlanperson", pending);
        db.close();
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("admin", false).commit();
        connectivityChanged(app);
        assertEquals("not an admin", 0, notifications.size());
        service.onStopJob(null);
    }

    private static void connectivityChanged(Application app) {
        // sendBroadcast only queues delivery on Robolectric's paused main looper. Idling runs each
        // registered receiver's onReceive before the caller asserts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int connectivityReceivers(Application app) {
        int count = 0;
        // Only ConnectivityReceiver instances whose filter has CONNECTIVITY_ACTION are counted.
        // Other receivers are ignored, so 0 means unregistered and 1 means registered once.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof ConnectivityReceiver
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                count++;
            }
        }
        return count;
    }
}
