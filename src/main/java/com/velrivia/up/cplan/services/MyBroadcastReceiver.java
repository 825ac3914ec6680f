/*
 * On any broadcast it receives, it cancels the daily reminder alarm, removes the two reminder
 * preferences and schedules the reminder again. Any exception is printed and swallowed.
 */
package com.velrivia.up.cplan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.DailyReminderScheduler;

import app.sync.AppPreferences;
import app.sync.DebugLog;

public class MyBroadcastReceiver extends BroadcastReceiver {
	/*when Broadcast on*/
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DailyReminderScheduler dailyReminderScheduler = new DailyReminderScheduler(context);
			// Cancel alarm
			dailyReminderScheduler.cancelAlarm();

			// The keys are removed before they are read, so setupDailyReminder always receives the
			// defaults: false for DailyRemainder and true for S10PersonCall.
			AppPreferences.getInstance(context).remove("DailyRemainder");
			AppPreferences.getInstance(context).remove("S10PersonCall");

			DebugLog.logError("date", "RESET REMAINDER");

			dailyReminderScheduler.setupDailyReminder(AppPreferences.getInstance(context).getBooleanOrDefault("DailyRemainder",false),
					AppPreferences.getInstance(context).getBooleanOrDefault("S10PersonCall",true));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
