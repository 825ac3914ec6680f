/*
 * Cancels the notification whose id arrives in the "notificationId" extra and logs that id; if the
 * extra is missing, the id defaults to 0, so notification 0 is cancelled.
 */
package com.velrivia.up.cplan.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationCancelReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int notificationId = intent.getIntExtra("notificationId", 0);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
		Log.v("NOTIFICATION_ID", Integer.toString(notificationId));
	}
}
