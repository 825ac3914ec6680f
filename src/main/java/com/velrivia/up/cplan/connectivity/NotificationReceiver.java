package com.velrivia.up.cplan.connectivity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * NotificationReceiver.java
 *
 * <p>Notification Receiver</p>
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * The id must match the one used when posting; a missing extra falls back to 0, which cancels
     * a different notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the notification ID from the received intent
        int notificationId = intent.getIntExtra("notificationId", 0);

        // Cancel the notification using the notification ID
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
