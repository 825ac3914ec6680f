/*
 * Registered as a broadcast receiver, it decodes each PDU in the intent's "pdus" extra into an
 * SmsMessage and checks that message's body.
 */
package com.velrivia.up.cplan.receiver;

import sms.SmsListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Forwards incoming SMS bodies that contain "C-plan" to a single static listener; with no listener
 * set, messages are dropped.
 */
public class SmsReceiver extends BroadcastReceiver {
	/**
	 * Public and static, so one listener is shared by every receiver instance; each call to
	 * setSmsListener replaces the previous one, and setting null stops forwarding.
	 */
	public static SmsListener smsListener;

	public static void setSmsListener(SmsListener listener) {
		smsListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus != null && pdus.length > 0) {
				for (Object pdu : pdus) {
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
					String msg = smsMessage.getMessageBody();
					// The match is case-sensitive and is made on each PDU's body separately, so
					// "c-plan" is not forwarded and neither is a marker split across two parts.
					if (msg.contains("C-plan")) {
						if (smsListener != null) {
							smsListener.onMessageReceived(msg);
						}
					}
				}
			}
		}
	}
}
