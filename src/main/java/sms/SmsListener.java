package sms;

/**
 * Receives the body of an incoming SMS (see SmsReceiver).
 */
public interface SmsListener {
    void onMessageReceived(String messageText);
}
