/*
 * Turns an alarm broadcast with a non-empty "TIME" extra into a reminder notification to call the
 * C-Plan person, with Call and Cancel actions. It posts the notification only when both
 * "DailyRemainder" and "isUserlogin" are true. After posting, it clears DailyRemainder and
 * reschedules through DailyReminderScheduler, so the notification shows once for each time the
 * flag is set. If TIME is missing, it only logs.
 */
package com.velrivia.up.cplan.user;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.alarm.DailyReminderScheduler;

import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.connectivity.NotificationReceiver;

import app.sync.AppPreferences;
import app.sync.DebugLog;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logError("NOTIFY CHANGE : ", "Notification");
		String time = intent.getStringExtra("TIME");
		if (time != null && !TextUtils.isEmpty(time)) {
			DebugLog.logError("NOTIFY MESSAGE : ", time);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String appname = context.getResources().getString(R.string.app_name);
			// Channels exist only on API 26 and later; creating the "C-Plan" channel on every
			// alarm is allowed, and an existing channel keeps its importance.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel notificationChannel = new NotificationChannel("C-Plan", appname, importance);
				notificationChannel.setDescription(appname);
				if (notificationManager != null)
					notificationManager.createNotificationChannel(notificationChannel);
			}
			NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context, "C-Plan");
			// A fixed id of 1 means each reminder replaces the previous one; the dismiss intent
			// carries the same id so the receiver can cancel it.
			int notificationId = 1;
			Intent resultIntent = new Intent(context, Home_User_Activity.class);
			resultIntent.putExtra("notificationId", notificationId);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code;
			// this one serves both a tap on the notification and the "call" action.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Intent dismissIntent = new Intent(context, NotificationReceiver.class);
			dismissIntent.putExtra("notificationId", notificationId);
			PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 1253, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );

			// setDefaults is called four times, and each call replaces the previous value, so the
			// builder keeps only the last one, DEFAULT_SOUND.
			mNotificationBuilder
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.call_d)
					.setTicker("आज आपने C-Plan व्यक्ति को कॉल किया नहीं हे. क्या आप C-Plan व्यक्ति को कॉल करना चजते हे!")
					.setContentTitle(appname)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.call_d))
					.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
					.setContentText("आज आपने C-Plan व्यक्ति को कॉल किया नहीं हे. क्या आप C-Plan व्यक्ति को कॉल करना चजते हे!")
					.setStyle(new NotificationCompat.BigTextStyle()
							.bigText("आज आपने C-Plan व्यक्ति को कॉल किया नहीं हे. क्या आप C-Plan व्यक्ति को कॉल करना चजते हे!"))
					.setContentInfo("कॉल")
					.setDefaults(7)
					.setAutoCancel(true)
					.setColorized(true)
					.setColor(context.getResources().getColor(R.color.greenBack))
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentIntent(resultPendingIntent);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mNotificationBuilder.setSound(soundUri);
			mNotificationBuilder.addAction(R.drawable.ic_call_png, "कॉल", resultPendingIntent);
			mNotificationBuilder.addAction(R.drawable.ic_close_png, "रद्द", dismissPendingIntent);

			if (notificationManager != null) {
				Notification notification = mNotificationBuilder.build();
				// Vibration and auto-cancel are added directly to the built notification, on top
				// of the builder's defaults.
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// The old reminder is removed even when the checks below fail, so a stale
				// notification does not stay after logout or after the flag is cleared.
				notificationManager.cancel(notificationId);
				if (AppPreferences.getInstance(context).getBoolean("DailyRemainder") && AppPreferences.getInstance(context).getBoolean("isUserlogin")) {
					// Cleared before notify, so a later alarm posts nothing until something sets
					// DailyRemainder again.
					AppPreferences.getInstance(context).putBoolean("DailyRemainder", false);
					notificationManager.notify(notificationId, notification);
					DailyReminderScheduler dailyReminderScheduler = new DailyReminderScheduler(context);
					dailyReminderScheduler.cancelAlarm();
					// Unlike MyBroadcastReceiver, it keeps the stored S10PersonCall value and
					// defaults to true only when that value is absent.
					Boolean checkCall = AppPreferences.getInstance(context).getBooleanOrDefault("S10PersonCall", true);
					dailyReminderScheduler.setupDailyReminder(false, checkCall);
				}
			}
		} else {
			DebugLog.logError("NOTIFY MESSAGE : ", " NULL ");
		}
	}

}
