/*
 * Drives the admin sign-in screens under Robolectric against a stub HTTP server: each test opens
 * an activity, types into its fields, clicks, then waits for a started intent, a visible panel, a
 * snackbar or a toast. Results are checked in three places: the intent the app launches next, the
 * "MyPref" preferences and local DatabaseHelper tables, and what the stub reports through its own
 * api/ endpoints via standIn. Flows are chained by passing one screen's started intent into the
 * next open call, so each activity receives exactly the extras the previous one set. Account
 * 9999900001 has PIN 1234 in district 1, and 9999900002 belongs to district 2.
 */
package com.velrivia.up.cplan.admin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.activity.UserOrLoginActivity;
import com.velrivia.up.cplan.dashboard.Projected_VillageAdd;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConstants;
import app.data.DatabaseHelper;

/** Admin sign-in (issue #7): login, first PIN, projected villages, forgot/change PIN, OTP entry, back. */
@RunWith(RobolectricTestRunner.class)
public class AdminSignInTest extends AppTestSupport {
    /**
     * Application context shared by the preferences, the database helper and the connectivity
     * shadow, so the app and the test see the same state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume, so views exist and click
     * listeners are attached before any typing.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one launch; a
     * one-element array carries the value out of the lambda, whose captured locals must be
     * effectively final.
     */
    private Intent awaitStarted(String what) {
        Intent[] next = new Intent[1];
        waitUntil(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the listener synchronously, so local validation results can be asserted
     * right after the click without waiting.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The file the screens write login state to, as the assertions show; tests also seed it before
     * opening screens.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * A null active network makes the app's connectivity checks report offline, which switches
     * screens to their no-internet dialog or snackbar.
     */
    private void goOffline() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Asks the stand-in itself (its own API) what it now holds. */
    private JSONObject standIn(String query) throws Exception {
        // The query goes to the stub's api/ path, with Basic credentials taken from the
        // cplan.apiUser and cplan.apiPassword system properties.
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.base() + "api/" + query).openConnection();
        String credentials = System.getProperty("cplan.apiUser") + ":" + System.getProperty("cplan.apiPassword");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(UTF_8)));
        // getInputStream throws on an HTTP error status, so a rejected query fails the test
        // instead of returning partial JSON.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    /**
     * Returns the stub's stored record for that mobile; tests read its userpin and
     * projected_villages fields to confirm what the app sent.
     */
    private JSONObject adminAccount(String mobile) throws Exception {
        return standIn("registeredAdmins.php?mobile=" + mobile).getJSONObject("resultModel");
    }

    /**
     * Uses a fresh login screen each time and returns whatever it launches next; callers decide
     * from the component whether that was home or projected villages.
     */
    private Intent login(String mobile, String pin) {
        AdminLogin login = open(AdminLogin.class, new Intent());
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pin, pin);
        click(login, R.id.submit_btn);
        return awaitStarted("the screen after login");
    }

    /**
     * The OTP panel only appears after the server replies, so the wait comes before typing; the
     * code typed is the one the stub last sent to that mobile, never a fixed value.
     */
    private void passOtp(Intent forgotPin, String mobile) {
        Admin_ForgotPinActivity forgot = open(Admin_ForgotPinActivity.class, forgotPin);
        type(forgot, R.id.et_mobile, mobile);
        click(forgot, R.id.submit_btn);
        waitUntil("the OTP panel", () -> forgot.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        type(forgot, R.id.et_otp, stub.lastOtp(mobile));
        click(forgot, R.id.btn_verify);
    }

    /**
     * Typing the same PIN in both fields passes the confirm check; the activity is returned so
     * callers can press its login button on the success panel.
     */
    private Admin_CreateLoginPinActivity createPin(Intent createPin, String pin) {
        Admin_CreateLoginPinActivity create = open(Admin_CreateLoginPinActivity.class, createPin);
        type(create, R.id.et_pin, pin);
        type(create, R.id.et_confirm_pin, pin);
        click(create, R.id.btn_create);
        waitUntil("PIN created", () -> create.findViewById(R.id.ll_pin_success).getVisibility() == View.VISIBLE);
        return create;
    }

    /** A station added offline in district 1, waiting for upload (IsSync = 1). */
    private void addWaitingStation(String id) {
        ContentValues station = new ContentValues();
        station.put("id", id);
        station.put("police_station_name", "महानगर");
        station.put("police_station_number", "");
        station.put("districtid", "1");
        station.put("district_name", "लखनऊ");
        station.put("IsSync", 1);
        new DatabaseHelper(context).insertRecord("policestation", station);
    }

    /**
     * Searches the serialized policestation array for the quoted id, e.g. "901" becomes "\"901\"",
     * so it matches any field whose whole string value equals the id.
     */
    private boolean standInHasStation(String id) throws Exception {
        return standIn("getalldatabydistrict.php?dist_id=1").getJSONObject("tables").getJSONArray("policestation").toString().contains("\"" + id + "\"");
    }

    @Test
    public void loginOpensHomeOrProjectedVillages() throws Exception {
        // Account 1 already has a PIN and a projected village count of 120, so login leads
        // straight to the admin home with a sync flag.
        Intent home = login("9999900001", "1234");
        assertEquals(Home_Admin_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("dataSync"));
        assertTrue(prefs().getBoolean("admin", false));
        assertEquals("9999900001", prefs().getString("adminmobile", null));
        assertEquals("1", prefs().getString("admindistrictid", null));
        assertEquals("120", prefs().getString("projected_villages", null));
        // The PIN must not travel as a query parameter named userpin.
        assertFalse(stub.queries.toString().contains("userpin"));

        // Gives account 2 a PIN through the stub's own API; it has no village count yet, so its
        // login leads to the projected-villages screen instead.
        standIn("createpin.php?mobile=9999900002&usertype=admin&pin=5678");
        Intent projected = login("9999900002", "5678");
        assertEquals(Projected_VillageAdd.class.getName(), projected.getComponent().getClassName());
        assertEquals("2", prefs().getString("admindistrictid", null));

        // Clearing district 1's count makes the same login that went home now route to projected
        // villages, showing the route depends on the stored count.
        standIn("projected_villages.php?distid=1&projected_villages=");
        assertEquals(Projected_VillageAdd.class.getName(), login("9999900001", "1234").getComponent().getClassName());
    }

    @Test
    public void loginUploadsWaitingLocalDataFirst() throws Exception {
        // Seeding district 1 lets the pending station upload to the matching district before home
        // opens.
        prefs().edit().putString("admindistrictid", "1").commit();
        addWaitingStation("901");

        Intent home = login("9999900001", "1234");
        assertEquals(Home_Admin_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("dataSync"));
        assertTrue(standInHasStation("901"));
        // Pending rows are cleared once the upload succeeds.
        assertFalse(new DatabaseHelper(context).hasPendingSync());
    }

    @Test
    public void loginKeepsWaitingDataWhenTheUploadFails() {
        // District 9, unlike 1 and 2, makes the upload fail, as the failure snackbar below shows.
        prefs().edit().putString("admindistrictid", "9").commit();
        addWaitingStation("903");
        AdminLogin login = open(AdminLogin.class, new Intent());
        type(login, R.id.et_mobile, "9999900001");
        type(login, R.id.et_pin, "1234");
        click(login, R.id.submit_btn);
        waitUntil("upload failure shown", () -> snackbar(login).contains("कुछ गलत हो गया"));
        // A failed upload keeps the row pending and blocks the login from opening any screen.
        assertTrue(new DatabaseHelper(context).hasPendingSync());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginErrorsSendNothing() {
        AdminLogin login = open(AdminLogin.class, new Intent());
        EditText mobile = login.findViewById(R.id.et_mobile);
        TextView pinError = login.findViewById(R.id.tv_pin_error);
        // Empty mobile first, then five digits, then a valid mobile with no PIN, then a two-digit
        // PIN; each is rejected locally before any request.
        click(login, R.id.submit_btn);
        assertTrue(mobile.getError().toString().contains("10 अंकों"));
        type(login, R.id.et_mobile, "99999");
        click(login, R.id.submit_btn);
        assertTrue(mobile.getError().toString().contains("अमान्य मोबाइल नंबर"));
        type(login, R.id.et_mobile, "9999900001");
        click(login, R.id.submit_btn);
        assertEquals(View.VISIBLE, pinError.getVisibility());
        // Exact comparison, leading and trailing spaces included, so the error text must match
        // character for character.
        assertEquals("  \u092a\u093f\u0928 \u0926\u0930\u094d\u095b \u0915\u0930\u0947 ", pinError.getText().toString());
        type(login, R.id.et_pin, "12");
        click(login, R.id.submit_btn);
        assertTrue(pinError.getText().toString().contains("अमान्य पिन"));
        // No progress dialog was ever shown, which means none of the invalid inputs above reached
        // the network.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A well-formed but wrong PIN passes local checks and is rejected by the server, reusing
        // the same PIN error view.
        type(login, R.id.et_pin, "9999");
        click(login, R.id.submit_btn);
        waitUntil("wrong PIN shown", () -> pinError.getVisibility() == View.VISIBLE);
        type(login, R.id.et_mobile, "9999900002");
        type(login, R.id.et_pin, "0000");
        click(login, R.id.submit_btn);
        waitUntil("no PIN yet", () -> snackbar(login).contains("पिन बनाया नहीं"));
        // An unregistered mobile gets the server's own message as a snackbar.
        type(login, R.id.et_mobile, "9000000000");
        click(login, R.id.submit_btn);
        waitUntil("server message", () -> snackbar(login).contains("पंजीकृत नहीं"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Offline, the same submit shows an AlertDialog instead of sending.
        goOffline();
        click(login, R.id.submit_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstPinLeadsToProjectedVillages() throws Exception {
        AdminLogin login = open(AdminLogin.class, new Intent());
        // The first-PIN link opens the forgot-PIN screen in "LoginPin" mode rather than
        // "ResetPin".
        click(login, R.id.loginClick);
        Intent forgotPin = awaitStarted("create-PIN screen");
        assertEquals("LoginPin", forgotPin.getStringExtra("ResetPin"));

        passOtp(forgotPin, "9999900002");
        Intent createPin = awaitStarted("PIN screen");
        // The district extra comes from the server's reply for account 2, not from preferences.
        assertEquals("2", createPin.getStringExtra("district"));
        assertEquals("9999900002", createPin.getStringExtra("MobileNumber"));

        Admin_CreateLoginPinActivity create = createPin(createPin, "5678");
        assertEquals("5678", adminAccount("9999900002").getString("userpin"));
        // The new PIN reaches the stub but never appears as a pin= query parameter.
        assertFalse(stub.queries.toString().contains("pin=5678"));
        // Account 2 has no village count, so the success panel's login button opens projected
        // villages and fills the district and PIN preferences.
        click(create, R.id.btn_login);
        assertEquals(Projected_VillageAdd.class.getName(), awaitStarted("projected villages").getComponent().getClassName());
        assertEquals("2", prefs().getString("admindistrictid", null));
        assertEquals("कानपुर", prefs().getString("district_name", null));
        assertEquals("5678", prefs().getString("userpin", null));
    }

    @Test
    public void pinStepsShowTheirErrors() {
        // In LoginPin mode an account that already has a PIN is refused; in ResetPin mode an
        // account without one is refused.
        Intent loginPin = new Intent(context, Admin_ForgotPinActivity.class).putExtra("ResetPin", "LoginPin");
        Admin_ForgotPinActivity forgot = open(Admin_ForgotPinActivity.class, loginPin);
        type(forgot, R.id.et_mobile, "9999900001");
        click(forgot, R.id.submit_btn);
        waitUntil("PIN already set", () -> snackbar(forgot).contains("पहले से ही दर्ज"));

        Intent resetPin = new Intent(context, Admin_ForgotPinActivity.class).putExtra("ResetPin", "ResetPin");
        Admin_ForgotPinActivity reset = open(Admin_ForgotPinActivity.class, resetPin);
        type(reset, R.id.et_mobile, "9999900002");
        click(reset, R.id.submit_btn);
        waitUntil("no PIN to reset", () -> snackbar(reset).contains("पिन बनाया नहीं"));
        type(reset, R.id.et_mobile, "9999900001");
        click(reset, R.id.submit_btn);
        waitUntil("the OTP panel", () -> reset.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        // A two-digit OTP is rejected locally.
        type(reset, R.id.et_otp, "12");
        click(reset, R.id.btn_verify);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.tv_otp_error).getVisibility());
        // Picks a code guaranteed to differ from the real one: if the stub's last OTP is 0000 it
        // uses 1111, otherwise 0000.
        String wrong = stub.lastOtp("9999900001").equals("0000") ? "1111" : "0000";
        type(reset, R.id.et_otp, wrong);
        click(reset, R.id.btn_verify);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.tv_otp_error).getVisibility());
        assertNull(shadowOf(reset).getNextStartedActivity());

        // Opened directly with hand-built extras for an unregistered mobile, to reach the
        // server-side rejection without the OTP step.
        Admin_CreateLoginPinActivity create = open(Admin_CreateLoginPinActivity.class, new Intent()
                .putExtra("district", "1").putExtra("MobileNumber", "9000000000").putExtra("usertype", "admin"));
        type(create, R.id.et_pin, "1111");
        type(create, R.id.et_confirm_pin, "2222");
        click(create, R.id.btn_create);
        assertEquals(View.VISIBLE, create.findViewById(R.id.tv_confirm_pin_error).getVisibility());
        type(create, R.id.et_confirm_pin, "1111");
        click(create, R.id.btn_create);
        waitUntil("server message", () -> snackbar(create).contains("पंजीकृत नहीं"));
        // The success panel stays hidden after the server refuses.
        assertEquals(View.GONE, create.findViewById(R.id.ll_pin_success).getVisibility());

        goOffline();
        // The reset screen from earlier is still alive, so its resend button can be tested offline
        // here.
        click(reset, R.id.btn_resend_otp);
        waitUntil("offline message", () -> snackbar(reset).contains("कोई इंटरनेट कनेक्शन नहीं"));
    }

    @Test
    public void projectedVillageCountOpensHome() throws Exception {
        prefs().edit().putString("admindistrictid", "2").putString("district_name", "कानपुर").commit();
        Projected_VillageAdd screen = open(Projected_VillageAdd.class, new Intent());
        EditText count = screen.findViewById(R.id.countEdittext);
        // Empty, 0 and 3001 are all rejected locally, and no dialog shows, so none was sent; 250
        // is accepted below.
        for (String rejected : new String[]{"", "0", "3001"}) {
            count.setText(rejected);
            click(screen, R.id.submit_btn);
            assertTrue(rejected, count.getError() != null);
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // District 9 makes the submit fail with a retry snackbar.
        prefs().edit().putString("admindistrictid", "9").commit();
        count.setText("250");
        click(screen, R.id.submit_btn);
        waitUntil("failure shown", () -> snackbar(screen).contains("पुन: प्रयास करें"));

        // Back in district 2 the same count succeeds, is stored on the stub for account 2 and sets
        // villageCount and admin in preferences.
        prefs().edit().putString("admindistrictid", "2").commit();
        count.setText("250");
        click(screen, R.id.submit_btn);
        Intent home = awaitStarted("admin home");
        assertEquals(Home_Admin_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("dataSync"));
        assertEquals("250", adminAccount("9999900002").getString("projected_villages"));
        assertEquals("250", prefs().getString("projected_villages", null));
        assertTrue(prefs().getBoolean("villageCount", false));
        assertTrue(prefs().getBoolean("admin", false));
    }

    @Test
    public void forgotPinSetsANewPin() throws Exception {
        AdminLogin login = open(AdminLogin.class, new Intent());
        // The reset link opens the same forgot-PIN screen in "ResetPin" mode.
        click(login, R.id.resetPin);
        Intent forgotPin = awaitStarted("forgot-PIN screen");
        assertEquals("ResetPin", forgotPin.getStringExtra("ResetPin"));

        passOtp(forgotPin, "9999900001");
        Intent createPin = awaitStarted("PIN screen");
        assertEquals("1", createPin.getStringExtra("district"));
        createPin(createPin, "4321");
        assertEquals("4321", adminAccount("9999900001").getString("userpin"));
        // Logging in with the new PIN proves the stub now holds 4321 instead of 1234.
        assertEquals(Home_Admin_Activity.class.getName(), login("9999900001", "4321").getComponent().getClassName());
    }

    @Test
    public void changePinFromTheDrawer() throws Exception {
        // Seeds a logged-in admin so the home screen opens without going through login.
        prefs().edit().putBoolean("admin", true).putString("usertype", "admin").putString("adminmobile", "9999900001")
                .putString("admindistrictid", "1").putString("district_name", "लखनऊ").commit();
        Home_Admin_Activity home = open(Home_Admin_Activity.class, new Intent());
        NavigationView drawer = home.findViewById(R.id.nav_dashboard);
        // Fires the drawer item's listener without opening the drawer UI.
        drawer.getMenu().performIdentifierAction(R.id.action_change_pin, 0);
        Intent changePin = awaitStarted("change-PIN screen");
        assertEquals(ChangePinActivity.class.getName(), changePin.getComponent().getClassName());

        ChangePinActivity change = open(ChangePinActivity.class, changePin);
        type(change, R.id.et_pin, "2468");
        type(change, R.id.et_confirm_pin, "8642");
        click(change, R.id.btn_create);
        assertEquals(View.VISIBLE, change.findViewById(R.id.tv_confirm_pin_error).getVisibility());
        type(change, R.id.et_confirm_pin, "2468");
        click(change, R.id.btn_create);
        // the PIN changes only after the OTP sent to the mobile is typed in its four boxes
        waitUntil("OTP panel", () -> change.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        // No change request may be sent before the OTP is verified.
        assertFalse(stub.queries.toString().contains("changepin.php"));
        type(change, R.id.et_otp, stub.lastOtp("9999900001"));
        click(change, R.id.btn_verify);
        waitUntil("PIN changed", () -> change.findViewById(R.id.ll_pin_success).getVisibility() == View.VISIBLE);
        assertEquals("2468", prefs().getString("userpin", null));
        // The new PIN is saved locally and never appears as a pin= query parameter.
        assertFalse(stub.queries.toString().contains("pin=2468"));
        click(change, R.id.btn_login);
        assertEquals(Home_Admin_Activity.class.getName(), awaitStarted("admin home").getComponent().getClassName());
        // Logging in with the new PIN proves the change reached the stub.
        assertEquals(Home_Admin_Activity.class.getName(), login("9999900001", "2468").getComponent().getClassName());
    }

    @Test
    public void adminOtpSyncsTheDistrictAndEntersHome() throws Exception {
        // Logs in first, then removes adminmobile and district_name so the OTP screen's restoring
        // of them can be seen.
        login("9999900001", "1234");
        prefs().edit().remove("adminmobile").remove("district_name").commit();
        addWaitingStation("902");
        // The intent's OTP is 4321, so typing 1234 must show the error and launch nothing.
        AdminOTP otp = open(AdminOTP.class, new Intent().putExtra("OTP", "4321").putExtra("MOBILE_NO", "9999900001"));
        type(otp, R.id.et_pin, "1234");
        click(otp, R.id.submit_btn);
        assertEquals(View.VISIBLE, otp.findViewById(R.id.tv_pin_error).getVisibility());
        assertNull(shadowOf(otp).getNextStartedActivity());

        // Resend replaces the expected code with a fresh one from the stub, which is typed below.
        click(otp, R.id.resend_otp);
        waitUntil("OTP resent", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("OTP भेज दी"));
        // District 9 makes the district sync fail with a retry toast and no launch; switching back
        // to 1 lets the same submit succeed.
        prefs().edit().putString("admindistrictid", "9").commit();
        type(otp, R.id.et_pin, stub.lastOtp("9999900001"));
        click(otp, R.id.submit_btn);
        waitUntil("sync failure shown", () -> toasted("कृपया पुन: प्रयास करें"));
        assertNull(shadowOf(otp).getNextStartedActivity());
        prefs().edit().putString("admindistrictid", "1").commit();
        click(otp, R.id.submit_btn);
        assertEquals(Home_Admin_Activity.class.getName(), awaitStarted("admin home").getComponent().getClassName());
        DatabaseHelper tables = new DatabaseHelper(context);
        // Home can open before the import finishes, so the wait polls the adduser table before the
        // other counts are checked.
        waitUntil("district imported", () -> tables.getRowCount("adduser") == 2);
        assertTrue(standInHasStation("902"));
        assertEquals(3, tables.getRowCount("policestation"));
        assertEquals(2, tables.getRowCount("chowki"));
        assertEquals(4, tables.getRowCount("village"));
        assertEquals(3, tables.getRowCount("CPlanperson"));
        assertEquals("9999900001", prefs().getString("adminmobile", null));
        assertEquals("1", prefs().getString("admindistrictid", null));
        assertEquals("लखनऊ", prefs().getString("district_name", null));
    }

    @Test
    public void otpRepliesWithoutAnOtpEndTheWait() throws Exception {
        // The reset screen must reach its OTP panel while the normal stub still answers, before
        // the server is swapped.
        Admin_ForgotPinActivity reset = open(Admin_ForgotPinActivity.class, new Intent().putExtra("ResetPin", "ResetPin"));
        type(reset, R.id.et_mobile, "9999900001");
        click(reset, R.id.submit_btn);
        waitUntil("the OTP panel", () -> reset.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        AdminOTP otp = open(AdminOTP.class, new Intent().putExtra("OTP", "4321").putExtra("MOBILE_NO", "9999900001"));
        // answerWith serves reply[0] to each request, so changing the array element changes the
        // next response without restarting the server.
        String[] reply = {"{\"success\":\"true\"}"};
        HttpServer bare = answerWith(reply);
        try {
            // A success flag with no resultModel, an empty resultModel and an empty OTP string
            // must each end the wait with a retry toast.
            resendFails(reset, R.id.btn_resend_otp);
            resendFails(otp, R.id.resend_otp);
            reply[0] = "{\"resultModel\":{}}";
            resendFails(reset, R.id.btn_resend_otp);
            reply[0] = "{\"resultModel\":{\"OTP\":\"\"}}";
            resendFails(otp, R.id.resend_otp);
        } finally {
            // Stops the server with no delay, even after a failed assertion.
            bare.stop(0);
        }
    }

    /** Taps an OTP resend button: the reply ends the wait with a retry toast. */
    private void resendFails(Activity screen, int button) {
        // Clearing toasts first stops an earlier retry toast from satisfying the wait.
        ShadowToast.reset();
        click(screen, button);
        // Taken right after the click, this is the waiting dialog the reply must dismiss.
        Dialog waiting = ShadowDialog.getLatestDialog();
        waitUntil("the retry toast", () -> toasted("कृपया पुन: प्रयास करें"));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void backReturnsToTheLauncher() {
        AdminLogin login = open(AdminLogin.class, new Intent());
        // Back on login opens the launcher screen and finishes the login activity.
        login.onBackPressed();
        assertEquals(UserOrLoginActivity.class.getName(), awaitStarted("launcher").getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
