/*
 * Reacts to connectivity broadcasts by reporting the current connected state to the listener given
 * at construction. When the device is connected, DatabaseHelper reports a pending sync and the
 * "admin" flag in the "MyPref" preferences is true, it then posts a high-importance notification.
 * That notification has two actions. One opens Home_Admin_Activity with a "dataSync" extra. The
 * other broadcasts to NotificationReceiver with a "notificationId" extra so that receiver can
 * cancel the notification.
 */
package com.velrivia.up.cplan.connectivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.admin.Home_Admin_Activity;

import app.data.DatabaseHelper;

/**
 * ConnectivityReceiver.java
 *
 * <p>Receiver class when internet is connected or disconnected, this receiver will be triggered</p>
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor and called on every broadcast without a null check, so it must
     * be non-null; a NullPointerException there is caught in onReceive, which then skips the sync
     * notification check.
     */
    private final ConnectivityListener listener;

    /**
     * Callback for the connected state; NetworkSchedulerService implements it.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    /**
     * A network that is still connecting counts as connected; with no active network
     * getActiveNetworkInfo returns null, which yields false.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Shows a sync notification to the user.
     * This method creates a notification with options to sync or decline.
     *
     * @param context The context of the application.
     */
    private void showSyncNotification(Context context) {
        // Only a missing resource is caught here; any other exception propagates to onReceive,
        // whose catch prints it.
        try {
            Intent intent = new Intent(context, NotificationReceiver.class);
            // The id 1 matches notificationId below, so NotificationReceiver cancels exactly this
            // notification when the decline action fires.
            intent.putExtra("notificationId", 1);
            // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0 for this
            // receiver before creating a new one, and FLAG_IMMUTABLE keeps its extras fixed once
            // handed to the system.
            PendingIntent declinePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent syncIntent = new Intent(context, Home_Admin_Activity.class);
            // Passed as the string "true", not a boolean, so it has to be read as a string extra.
            syncIntent.putExtra("dataSync", "true");
            int notificationId = 1;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                PendingIntent syncPendingIntent = PendingIntent.getActivity(context, 0, syncIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The app name serves as both the channel id and the channel's visible name.
                String notificationChannelId = context.getResources().getString(R.string.app_name);
                // Channels exist only from Android O; on older versions this step is skipped and
                // NotificationCompat ignores the channel id given to the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationChannelId, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(context.getResources().getString(R.string.sync_Data));
                    channel.enableLights(true);
                    channel.setLightColor(context.getColor(R.color.colode_process));
                    channel.enableVibration(true);
                    channel.setLightColor(context.getColor(R.color.colorPrimary));
                    // Creating a channel whose id already exists does not reset its importance or
                    // lights, so changes to these settings may not reach devices that already have
                    // the channel.
                    notificationManager.createNotificationChannel(channel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat
                        .Builder(context, notificationChannelId)
                        .setAutoCancel(true)
                        .setColor(context.getResources().getColor(R.color.colode_process))
                        .setContentTitle((context.getResources().getString(R.string.app_name)))
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText(context.getResources().getString(R.string.sync_Data))
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_notification))
                        .addAction(R.drawable.ic_yes_png, "हाँ",
                                syncPendingIntent)
                        .addAction(R.drawable.ic_clear_black_24dp, "नहीं",
                                declinePendingIntent);
                Notification notification = notificationBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The id is fixed at 1, so each call replaces any earlier sync notification
                // instead of adding another.
                notificationManager.notify(notificationId, notification);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // Reported on every broadcast, before and regardless of the sync check below.
            listener.onConnectivityChanged(isNetworkConnected(context));
            // notify only when connected, a sync is pending and the user is an admin
            if (isNetworkConnected(context) && (new DatabaseHelper(context).hasPendingSync() &&
                    context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                            .getBoolean("admin", false))) {
                // Reached only when all three tests pass; && short-circuits, so the database is
                // queried only when connected and the preference is read only when a sync is
                // pending.
                showSyncNotification(context);
            }
        } catch (Exception ex) {
            // Any failure, including a null listener or a database error, is printed and the
            // broadcast ends without a notification.
            ex.printStackTrace();
        }
    }
}
