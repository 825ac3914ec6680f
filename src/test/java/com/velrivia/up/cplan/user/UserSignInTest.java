/*
 * Drives the user's sign-in activities under Robolectric against the inherited stub, whose
 * recorded query strings and issued OTPs the tests read back. Each test starts an activity with
 * start, types into fields by id, clicks, then waits until a panel, snackbar or dialog shows or
 * until a next activity is started. nextStarted and assertNoScreen both pop Robolectric's queue of
 * started intents, so each intent is seen once. The helpers chain: verifyMobile turns a forgot-PIN
 * intent into the PIN screen's intent, createPin turns that into the login intent, and logIn
 * proves the new PIN reaches home. Login state is checked in the "MyPref" shared preferences.
 */
package com.velrivia.up.cplan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;

import app.core.AppConstants;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The user's sign-in screens (login, first PIN, forgot PIN, change PIN, OTP) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserSignInTest extends AppTestSupport {

    /**
     * Runs before every test and writes a fixed ANDROID_ID into the secure settings, so the login
     * request always has a device id to carry.
     */
    @Before
    public void freshDevice() throws Exception {
        // a device always has one; UserLogin sends it with the login
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * listeners are attached when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text directly, so any text watchers on the field fire just as they would for
     * typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener synchronously on the test thread; any network
     * reply is awaited afterwards with waitUntil.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The next screen the activity starts (UserLogin's location-permission request is passed over). */
    private static Intent nextStarted(Activity activity) {
        // A one-slot array lets the lambda store the intent it popped, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Each evaluation pops the next intent off the queue, so intents with no component, such
        // as the permission request, are thrown away until one that names an activity turns up.
        waitUntil("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return started[0];
    }

    /**
     * Drains the whole queue, failing on any intent that names an activity; intents without a
     * component are allowed. The queue is left empty for later steps.
     */
    private static void assertNoScreen(Activity activity) {
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE give false.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Walks the view tree depth first and joins every TextView's text, EditTexts included, each
     * followed by a newline. A dialog with a title and one message gives "title\nmessage\n", so a
     * contains check finds text in any child.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Polls the inherited snackbar text until it contains the given fragment, so a partial message
     * is enough.
     */
    private static void waitForSnackbar(Activity activity, String text) {
        waitUntil("snackbar " + text, () -> snackbar(activity).contains(text));
    }

    /** Whether a request to the endpoint carried the text in its URL query ("" = whether any request was made). */
    private boolean inUrl(String endpoint, String text) {
        // The query list is read under the stub's monitor, so it is not read while another thread
        // is adding to it.
        synchronized (stub) {
            // Matches on the endpoint name followed by "?" and then on any substring. With text ""
            // the contains check is always true, so the result is whether that endpoint was called
            // with a query at all.
            return stub.queries.stream().anyMatch(query -> query.startsWith(endpoint + "?") && query.contains(text));
        }
    }

    /**
     * The same file and mode the app is asserted to store login state in; a test reads the values
     * right after the flows.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** Logs in on the login screen and returns the screen that login starts. */
    private Intent logIn(String mobile, String pin) {
        // A fresh UserLogin each call, so a login after a reset or change starts from an empty
        // form.
        UserLogin login = start(UserLogin.class, new Intent());
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pin, pin);
        click(login, R.id.submit_btn);
        // Returns the first started intent that names an activity, whichever screen login chose.
        return nextStarted(login);
    }

    private static void assertHome(Intent intent) {
        // Compares class names, since an intent's component carries the target class as a string.
        assertEquals(Home_User_Activity.class.getName(), intent.getComponent().getClassName());
    }

    /** From a PIN-mode intent of UserLogin: mobile → OTP sent by the stand-in → typed → the PIN screen's intent. */
    private Intent verifyMobile(Intent forgot, String mobile) {
        // The forgot intent carries the ResetPin extra that picks create or reset mode.
        User_ForgotPinActivity screen = start(User_ForgotPinActivity.class, forgot);
        type(screen, R.id.et_mobile, mobile);
        click(screen, R.id.submit_btn);
        // The OTP panel shows only after the server replies, so the OTP is read from the stub
        // after this wait.
        waitUntil("OTP panel", () -> shown(screen, R.id.ll_otp));
        // Types the OTP the stub issued for this mobile last, so repeated requests still use the
        // current one.
        type(screen, R.id.et_otp, stub.lastOtp(mobile));
        click(screen, R.id.btn_verify);
        Intent next = nextStarted(screen);
        assertEquals(User_CreateLoginPinActivity.class.getName(), next.getComponent().getClassName());
        // The PIN screen needs the mobile and user type passed on; the district extra is checked
        // by each caller.
        assertEquals(mobile, next.getStringExtra("MobileNumber"));
        assertEquals("user", next.getStringExtra("usertype"));
        return next;
    }

    /** On the PIN screen: PIN + confirm → success panel → its login button, returning UserLogin's intent. */
    private static Intent createPin(Intent intent, String pin) {
        // Static because it needs only the intent; the server call it triggers is awaited through
        // the success panel.
        User_CreateLoginPinActivity screen = start(User_CreateLoginPinActivity.class, intent);
        type(screen, R.id.et_pin, pin);
        type(screen, R.id.et_confirm_pin, pin);
        click(screen, R.id.btn_create);
        // The success panel appears only after the server accepts the PIN, so clicking its login
        // button earlier would find it hidden.
        waitUntil("PIN success panel", () -> shown(screen, R.id.ll_pin_success));
        click(screen, R.id.btn_login);
        return nextStarted(screen);
    }

    @Test
    public void logsInWithMobileAndPin() {
        // also on an OS level above every code in Build.VERSION_CODES (a device newer than the framework's names)
        int sdk = Build.VERSION.SDK_INT;
        // Sets SDK_INT to the number of fields declared in Build.VERSION_CODES, read by
        // reflection, so the level tracks whatever the framework jar declares.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.class.getFields().length);
        try {
            assertHome(logIn("8888800001", "4321"));
        } finally {
            // Restored in finally so a failed login does not leave the altered level for other
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The PIN must not appear in the login request's query string.
        assertFalse(inUrl("registeredusers.php", "pin=4321"));
        assertEquals("8888800001", prefs().getString("adminmobile", null));
        assertEquals("user", prefs().getString("usertype", null));
        assertEquals("4321", prefs().getString("userpin", null));
        // The stub's login reply for this mobile supplies district id "1" and the district name
        // stored next.
        assertEquals("1", prefs().getString("admindistrictid", null));
        assertEquals("लखनऊ", prefs().getString("district_name", null));
        assertTrue(prefs().getBoolean("isUserlogin", false));
    }

    @Test
    public void loginErrors() {
        // A single screen is reused through every error case, so each step overwrites only the
        // fields it changes.
        UserLogin login = start(UserLogin.class, new Intent());
        EditText mobile = login.findViewById(R.id.et_mobile);
        TextView pinError = login.findViewById(R.id.tv_pin_error);

        // empty and short mobile, empty and short PIN: the field error, nothing sent (no progress dialog)
        type(login, R.id.et_pin, "4321");
        // Mobile is still empty here, so only the mobile check fails.
        click(login, R.id.submit_btn);
        assertNotNull(mobile.getError());
        // Eight digits is short of a ten-digit mobile, giving the invalid-number message.
        type(login, R.id.et_mobile, "88888000");
        click(login, R.id.submit_btn);
        assertEquals(" अमान्य मोबाइल नंबर ", mobile.getError().toString());
        type(login, R.id.et_mobile, "8888800001");
        type(login, R.id.et_pin, "");
        click(login, R.id.submit_btn);
        assertEquals(View.VISIBLE, pinError.getVisibility());
        type(login, R.id.et_pin, "43");
        click(login, R.id.submit_btn);
        assertEquals("  अमान्य पिन, कृपया वैध पिन दर्ज करें ", pinError.getText().toString());
        // No dialog at all means no progress dialog was shown, so none of these four cases sent a
        // request.
        assertNull(ShadowDialog.getLatestDialog());

        // wrong PIN: the PIN error, no home
        type(login, R.id.et_pin, "1111");
        // Four digits of the wrong PIN pass the local checks and go to the server.
        click(login, R.id.submit_btn);
        // Right after the click the PIN error is hidden, before the reply arrives; it turns
        // visible only once the server refuses.
        assertEquals(View.GONE, pinError.getVisibility());
        waitUntil("PIN error", () -> pinError.getVisibility() == View.VISIBLE);
        assertNoScreen(login);

        // unknown mobile: the server's message in a dialog
        type(login, R.id.et_mobile, "7777700000");
        type(login, R.id.et_pin, "4321");
        click(login, R.id.submit_btn);
        // Reads the text of the newest dialog's whole window, since the server message may sit in
        // any child view.
        waitUntil("server message", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("मोबाइल नंबर पंजीकृत नहीं है"));
        assertNoScreen(login);

        // a mobile without a PIN: asked to create one
        type(login, R.id.et_mobile, "8888800002");
        type(login, R.id.et_pin, "0000");
        click(login, R.id.submit_btn);
        // A mobile registered without a PIN gets a snackbar asking for one rather than a dialog.
        waitForSnackbar(login, "पिन बनाएं");
        assertNoScreen(login);
    }

    @Test
    public void createsFirstPinAndLogsInWithIt() {
        UserLogin login = start(UserLogin.class, new Intent());
        // The create-PIN link opens the forgot-PIN screen in create mode, marked by "LoginPin".
        click(login, R.id.loginClick);
        // Read straight from the queue because this click starts no other activity first.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals("LoginPin", forgot.getStringExtra("ResetPin"));

        Intent pinScreen = verifyMobile(forgot, "8888800002");
        assertEquals("1", pinScreen.getStringExtra("district"));
        Intent back = createPin(pinScreen, "5678");
        // As in login, the new PIN must not travel in the query string.
        assertFalse(inUrl("createpin.php", "pin=5678"));
        assertEquals(UserLogin.class.getName(), back.getComponent().getClassName());

        // Logging in with the new PIN proves the server now holds it.
        assertHome(logIn("8888800002", "5678"));
    }

    @Test
    public void resetsForgottenPin() {
        UserLogin login = start(UserLogin.class, new Intent());
        // The reset link opens the same screen with "ResetPin" as the mode.
        click(login, R.id.resetPin);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals("ResetPin", forgot.getStringExtra("ResetPin"));

        Intent pinScreen = verifyMobile(forgot, "8888800001");
        assertEquals("1", pinScreen.getStringExtra("district"));
        // The returned login intent is not needed; the login below proves the new PIN.
        createPin(pinScreen, "2468");

        assertHome(logIn("8888800001", "2468"));
    }

    @Test
    public void pinScreensRefuseWhatTheyCheck() {
        // create mode for a mobile that has a PIN, reset mode for one without, unknown mobile: the message, no OTP
        Intent create = new Intent().putExtra("ResetPin", "LoginPin");
        // Create mode refuses a mobile that already has a PIN.
        User_ForgotPinActivity screen = start(User_ForgotPinActivity.class, create);
        type(screen, R.id.et_mobile, "8888800001");
        click(screen, R.id.submit_btn);
        waitForSnackbar(screen, "पहले से ही दर्ज");
        type(screen, R.id.et_mobile, "7777700000");
        click(screen, R.id.submit_btn);
        waitForSnackbar(screen, "मोबाइल नंबर पंजीकृत नहीं है");
        // A second screen for reset mode, which refuses a mobile that has no PIN.
        User_ForgotPinActivity reset = start(User_ForgotPinActivity.class, new Intent().putExtra("ResetPin", "ResetPin"));
        type(reset, R.id.et_mobile, "8888800002");
        click(reset, R.id.submit_btn);
        waitForSnackbar(reset, "पिन बनाएं");
        // None of the three refused requests produced an OTP, checked for both registered mobiles.
        assertNull(stub.lastOtp("8888800001"));
        assertNull(stub.lastOtp("8888800002"));

        // wrong OTP: the OTP error, no PIN screen
        type(reset, R.id.et_mobile, "8888800001");
        click(reset, R.id.submit_btn);
        waitUntil("OTP panel", () -> shown(reset, R.id.ll_otp));
        // Picks a code certain to differ from the issued one: "1111" if the OTP is "0000", else
        // "0000".
        type(reset, R.id.et_otp, stub.lastOtp("8888800001").equals("0000") ? "1111" : "0000");
        click(reset, R.id.btn_verify);
        // Checked without waiting: a wrong OTP is caught on the screen itself, before any request.
        assertTrue(shown(reset, R.id.tv_otp_error));
        assertNoScreen(reset);

        // PIN screen: mismatched confirm PIN, then the server's message for an unknown mobile
        User_CreateLoginPinActivity pin = start(User_CreateLoginPinActivity.class, new Intent()
                .putExtra("district", "1").putExtra("MobileNumber", "7777700000").putExtra("usertype", "user"));
        type(pin, R.id.et_pin, "1234");
        type(pin, R.id.et_confirm_pin, "1235");
        click(pin, R.id.btn_create);
        // A mismatched confirm PIN is caught locally with the string resource's text.
        assertEquals(pin.getString(R.string.error_re_enter_pin), ((TextView) pin.findViewById(R.id.tv_confirm_pin_error)).getText().toString());
        type(pin, R.id.et_confirm_pin, "1234");
        click(pin, R.id.btn_create);
        // With matching PINs the request goes out and the server refuses the unregistered mobile.
        waitForSnackbar(pin, "मोबाइल नंबर पंजीकृत नहीं है");
        // The create panel stays shown, so no success panel replaced it.
        assertTrue(shown(pin, R.id.ll_create_pin));
    }

    @Test
    public void changesPinFromTheDrawer() {
        // Logging in first stores the user's state in preferences, which the home and change
        // screens rely on.
        logIn("8888800001", "4321");
        Home_User_Activity home = start(Home_User_Activity.class, new Intent());
        NavigationView drawer = home.findViewById(R.id.nav_dashboard);
        // Fires the drawer item's action directly, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.action_change_pin, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePinActivity_User.class.getName(), intent.getComponent().getClassName());

        ChangePinActivity_User change = start(ChangePinActivity_User.class, intent);
        type(change, R.id.et_pin, "9753");
        type(change, R.id.et_confirm_pin, "9750");
        click(change, R.id.btn_create);
        // Mismatched PINs are refused on the screen before any OTP is requested.
        assertTrue(shown(change, R.id.tv_confirm_pin_error));
        type(change, R.id.et_confirm_pin, "9753");
        click(change, R.id.btn_create);
        // the PIN changes only after the OTP sent to the mobile is typed in its four boxes
        waitUntil("OTP panel", () -> shown(change, R.id.ll_otp));
        // No changepin request has been made yet: the OTP is requested first.
        assertFalse(inUrl("changepin.php", ""));
        type(change, R.id.et_otp, stub.lastOtp("8888800001"));
        click(change, R.id.btn_verify);
        waitUntil("PIN changed panel", () -> shown(change, R.id.ll_pin_success));
        // The new PIN replaces the stored one in preferences.
        assertEquals("9753", prefs().getString("userpin", null));
        assertFalse(inUrl("changepin.php", "pin=9753"));

        // The changed PIN must work for the next login.
        assertHome(logIn("8888800001", "9753"));
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text), the form Android hands over in the "pdus" extra. */
    private static byte[] deliverPdu(String from, String body) {
        // Octets are written in SMS-DELIVER order: SMSC length, first octet, sender length in
        // digits, address type, sender digits, protocol id, data coding, a fixed seven-octet
        // field, text length, text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Zero-length SMSC address, so the PDU starts at the first octet.
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not octets: ten for a ten-digit number.
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd-length number is padded with F to fill the last octet, "12345" becoming "12345F".
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written nibble-swapped: "98" is parsed as "89", hex 0x89.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        // Data coding 0x08 marks the text as UCS-2, matching the UTF-16BE bytes written below.
        pdu.write(0x08);
        pdu.writeBytes(new byte[]{0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user-data length is in octets: "C-plan OTP: 1234" has 16 characters, so
        // 32.
        pdu.write(text.length);
        pdu.writeBytes(text);
        return pdu.toByteArray();
    }

    /**
     * Sent from a fixed sender number with format 3gpp, the form the PDU is built for.
     */
    private static void receiveSms(String body) {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("9876543210", body)}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Runs the queued broadcast delivery on the main looper, so the receiver has acted when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otpSmsFillsTheWaitingScreen() {
        // Reset mode for a mobile with a PIN, so an OTP is sent and the panel waits for it.
        User_ForgotPinActivity screen = start(User_ForgotPinActivity.class, new Intent().putExtra("ResetPin", "ResetPin"));
        type(screen, R.id.et_mobile, "8888800001");
        click(screen, R.id.submit_btn);
        waitUntil("OTP panel", () -> shown(screen, R.id.ll_otp));
        String otp = stub.lastOtp("8888800001");

        // This body lacks the expected "C-plan OTP" wording, so the field must stay empty.
        receiveSms("Your OTP is " + otp);
        assertEquals("", ((EditText) screen.findViewById(R.id.et_otp)).getText().toString());
        receiveSms("C-plan OTP: " + otp);
        assertEquals(otp, ((EditText) screen.findViewById(R.id.et_otp)).getText().toString());
        // The OTP is also spread over its boxes: the first digit in the first and, for a
        // four-digit OTP, the last in the fourth.
        assertEquals(otp.substring(0, 1), ((EditText) screen.findViewById(R.id.et_otp_first)).getText().toString());
        assertEquals(otp.substring(3), ((EditText) screen.findViewById(R.id.et_otp_forth)).getText().toString());
        click(screen, R.id.btn_verify);
        // Verify accepts the filled OTP with no typing, starting the PIN screen.
        assertEquals(User_CreateLoginPinActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userOtpScreenChecksTheOtp() {
        // UserOTP gets the expected OTP in its intent and checks the typed one against it.
        UserOTP screen = start(UserOTP.class, new Intent().putExtra("OTP", "2580").putExtra("MOBILE_NO", "8888800001"));
        type(screen, R.id.et_pin, "2581");
        click(screen, R.id.submit_btn);
        // A wrong OTP gives only a toast and starts nothing.
        assertEquals("आपने गलत OTP भरा है | कृपया सही OTP भरे", ShadowToast.getTextOfLatestToast());
        assertNoScreen(screen);

        type(screen, R.id.et_pin, "2580");
        click(screen, R.id.submit_btn);
        assertHome(shadowOf(screen).getNextStartedActivity());
        // The right OTP marks the user as logged in and goes home.
        assertTrue(prefs().getBoolean("isUserlogin", false));
    }

    @Test
    public void offlineLoginRetriesTheLogin() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UserLogin login = start(UserLogin.class, new Intent());
        type(login, R.id.et_mobile, "8888800001");
        type(login, R.id.et_pin, "4321");
        click(login, R.id.submit_btn);
        // Offline, submit shows a dialog instead of sending.
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The positive button retries the login, now online, which reaches home.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHome(nextStarted(login));
    }

    @Test
    public void otpRequestsEndWhenTheServerIsUnreachableOrSendsNoOtp() throws Exception {
        // First gets a real OTP panel from the stub, so its resend button is showing.
        User_ForgotPinActivity forgot = start(User_ForgotPinActivity.class, new Intent().putExtra("ResetPin", "ResetPin"));
        type(forgot, R.id.et_mobile, "8888800001");
        click(forgot, R.id.submit_btn);
        waitUntil("OTP panel", () -> shown(forgot, R.id.ll_otp));
        // A UserOTP screen from an intent alone, for its own resend button.
        UserOTP otp = start(UserOTP.class, new Intent().putExtra("OTP", "2580").putExtra("MOBILE_NO", "8888800001"));
        // a server of the test's own that drops every connection unanswered (a free port could be taken by another process)
        ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepts and closes each connection at once; accept throws when the socket is closed,
        // ending the loop.
        Thread dropper = new Thread(() -> {
            try {
                while (true) dropping.accept().close();
            } catch (IOException closed) {
                // the test is over
            }
        });
        // A daemon thread does not keep the JVM alive if the socket is never closed.
        dropper.setDaemon(true);
        dropper.start();
        // Points the app's requests at the dropping server on its chosen port.
        AppConstants.apiBase = "http://127.0.0.1:" + dropping.getLocalPort() + "/api/";

        click(forgot, R.id.btn_resend_otp);
        // The progress dialog shows before the reply, then must close once the request fails.
        assertTrue(forgot.progressDialog.isShowing());
        waitUntil("progress closed", () -> !forgot.progressDialog.isShowing());
        // A failed request ends with the retry toast.
        assertEquals("कृपया पुन: प्रयास करें", ShadowToast.getTextOfLatestToast());

        // Cleared so the next toast check cannot pass on the previous toast.
        ShadowToast.reset();
        click(otp, R.id.resend_otp);
        assertTrue(otp.progressDialog.isShowing());
        waitUntil("progress closed", () -> !otp.progressDialog.isShowing());
        assertEquals("कृपया पुन: प्रयास करें", ShadowToast.getTextOfLatestToast());
        // Closing the socket makes accept throw, which ends the dropper thread.
        dropping.close();

        // a server of the test's own whose reply carries no OTP
        HttpServer noOtp = answerWith(new String[] {"{\"resultModel\":{}}"});
        click(forgot, R.id.btn_resend_otp);
        waitUntil("progress closed", () -> !forgot.progressDialog.isShowing());
        click(otp, R.id.resend_otp);
        waitUntil("progress closed", () -> !otp.progressDialog.isShowing());
        // Stops the server with no delay, since both requests are done.
        noOtp.stop(0);
    }
}
