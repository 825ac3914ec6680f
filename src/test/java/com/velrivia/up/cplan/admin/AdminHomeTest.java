/*
 * Exercises the admin home screen and the dashboard under Robolectric. Covered are the station,
 * chowki and village pickers, the settings panels that start the add screens, sync on opening and
 * from the menu, the store-version check, drawer items, logout and back handling. Setup routes
 * every AsyncTask to a cached thread pool while counting tasks started and still running, so tests
 * can wait for background work or prove none began. It then writes the admin prefs; teardown shuts
 * the pool down. Most tests begin with syncedHome, which waits for the success toast so the local
 * tables hold district 1.
 */
package com.velrivia.up.cplan.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.activity.AboutUs;
import com.velrivia.up.cplan.activity.Add_User;
import com.velrivia.up.cplan.activity.CPlan_User_guide;
import com.velrivia.up.cplan.activity.Circular_Activity;
import com.velrivia.up.cplan.activity.Support_Screen;
import com.velrivia.up.cplan.activity.UserOrLoginActivity;
import com.velrivia.up.cplan.dashboard.DashBoardActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.core.LocalDataStore;
import app.data.DatabaseHelper;
import app.model.PoliceStation;

/** Issue #8: the admin home (pickers, "+" panels, sync, update check, drawer, back) and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AdminHomeTest extends AppTestSupport {
    /**
     * Toast shown after a successful sync. Tests compare the latest toast against it to know the
     * sync has finished.
     */
    private static final String SYNCED = "नया ऐड सिंक कर दिया गया हे";
    /**
     * Toast shown when a sync fails, both when the server refuses and when no server answers.
     */
    private static final String RETRY = "कृपया पुन: प्रयास करें";

    private Context context;
    /** AsyncTasks (sync, version check) run on this pool, so a test can wait until they are all done. */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Counts every AsyncTask handed to the executor. Tests compare it before and after opening the
     * home to see whether a check or sync started.
     */
    private final AtomicInteger tasksStarted = new AtomicInteger();
    /**
     * Counts tasks not yet finished, so a test can wait until it reaches 0 before checking what
     * the tasks posted.
     */
    private final AtomicInteger tasksRunning = new AtomicInteger();

    @Before
    public void signInAsAdmin() {
        context = RuntimeEnvironment.getApplication();
        // Every AsyncTask executed during the test goes through this executor instead of
        // Robolectric's default one.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before the pool runs the task, so a test can read the count right after
            // opening the home.
            tasksStarted.incrementAndGet();
            tasksRunning.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decremented in finally, so a task that throws still counts as done and waits
                    // on tasksRunning end.
                    tasksRunning.decrementAndGet();
                }
            });
        });
        // the prefs AdminLogin writes for the seed admin
        prefs().edit().putBoolean("admin", true).putString("usertype", "admin").putString("adminmobile", "9999900001")
                .putString("userpin", "1234").putString("admindistrictid", "1").putString("district_name", "लखनऊ")
                .putString("projected_villages", "120").putBoolean("SyncCheck", true).commit();
    }

    /**
     * shutdownNow interrupts tasks still running so they do not carry over into the next test.
     */
    @After
    public void stopPool() {
        pool.shutdownNow();
    }

    // ---- job 1: police station → chowki → village → members

    @Test
    public void picksStationChowkiVillageAndOpensItsMembers() {
        Home_Admin_Activity home = syncedHome().get();
        assertEquals("लखनऊ", text(home, R.id.display_district_name));
        // The reload item stays hidden until a station is picked.
        assertFalse(reloadItemVisible(home));

        click(home, R.id.show_policestation);
        assertEquals(List.of("गोमती नगर", "हजरतगंज"), rows(latestDialog()));
        tapRow(latestDialog(), "हजरतगंज");
        assertEquals("हजरतगंज", text(home, R.id.show_policestation));
        assertTrue(reloadItemVisible(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.chowki_settings).getVisibility());

        click(home, R.id.show_chowki);
        assertEquals(List.of("नरही"), rows(latestDialog()));
        tapRow(latestDialog(), "नरही");
        assertEquals("नरही", text(home, R.id.show_chowki));
        // The submit button stays INVISIBLE until a village is also picked.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.submit_btn).getVisibility());

        click(home, R.id.show_village);
        assertEquals(List.of("रामपुर", "सीतापुर खुर्द"), rows(latestDialog()));
        tapRow(latestDialog(), "रामपुर");
        assertEquals(View.VISIBLE, home.findViewById(R.id.submit_btn).getVisibility());

        click(home, R.id.submit_btn);
        Intent members = shadowOf(home).getNextStartedActivity();
        assertEquals(Cplan_Person_Admin.class.getName(), members.getComponent().getClassName());
        assertEquals("रामपुर", members.getStringExtra("VillageName"));
        // Village 31 is रामपुर, the id the members screen needs.
        assertEquals("31", members.getStringExtra("VillageID"));
    }

    @Test
    public void plusPanelsOpenTheAddScreensAndReloadResetsTheSelection() {
        Home_Admin_Activity home = syncedHome().get();
        click(home, R.id.police_station_settings);
        assertEquals(AddPoliceStation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home, R.id.show_policestation);
        tapRow(latestDialog(), "गोमती नगर");
        click(home, R.id.chowki_settings);
        Intent chowki = shadowOf(home).getNextStartedActivity();
        assertEquals(Add_Chowki.class.getName(), chowki.getComponent().getClassName());
        // The chowki screen receives the picked station, 12, गोमती नगर.
        assertEquals("12", chowki.getStringExtra("PoliceStationId"));
        assertEquals("गोमती नगर", chowki.getStringExtra("PoliceStationName"));
        click(home, R.id.village_settings);
        Intent village = shadowOf(home).getNextStartedActivity();
        assertEquals(Add_Village.class.getName(), village.getComponent().getClassName());
        assertEquals("12", village.getStringExtra("PoliceStationId"));
        // With only a station picked, the village screen gets the station and no ChowkiId.
        assertNull(village.getStringExtra("ChowkiId"));

        click(home, R.id.show_chowki);
        tapRow(latestDialog(), "विभूति खंड");
        click(home, R.id.village_settings);
        village = shadowOf(home).getNextStartedActivity();
        // Once a chowki is picked, the village screen gets its id, 22, and name.
        assertEquals("22", village.getStringExtra("ChowkiId"));
        assertEquals("विभूति खंड", village.getStringExtra("ChowkiName"));

        // reLoad clears all three pickers, hides the chowki and village panels and hides itself
        // again.
        menu(home).performIdentifierAction(R.id.reLoad, 0);
        idle();
        assertEquals("थाना चुनें", text(home, R.id.show_policestation).trim());
        assertEquals("चौकी/हल्का चुने", text(home, R.id.show_chowki).trim());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.chowki_settings).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.village_settings).getVisibility());
        assertFalse(reloadItemVisible(home));
        click(home, R.id.show_chowki);
        // With no station picked, the chowki picker shows a snackbar instead of a list.
        assertEquals("कोई चौकी/हल्का उपलब्ध नहीं है कृपया थाना जोड़ें", snackbar(home));
        click(home, R.id.show_policestation);
        assertEquals(List.of("गोमती नगर", "हजरतगंज"), rows(latestDialog()));
    }

    // ---- job 2: sync

    @Test
    public void syncOnOpeningUploadsPendingRowsAndReplacesTheTables() {
        // The second argument becomes IsSync, so "true" marks a pending row and "false" a synced
        // one.
        saveStation("1700000000001", "नया थाना", "true");   // added offline, waiting for upload
        saveStation("999", "पुराना थाना", "false");          // a row the server no longer has

        Home_Admin_Activity home = syncedHome().get();
        ProgressDialog progress = null;
        // The progress dialog is found among all shown dialogs, because later dialogs or toasts
        // may follow it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = (ProgressDialog) dialog;
        }
        assertNotNull("progress dialog shown", progress);
        assertFalse(progress.isShowing());

        // Worked trace: the pending station "1700000000001" was uploaded and kept with IsSync 0.
        // "999" is gone because the tables were replaced with the server's rows.
        assertEquals(List.of("11|0", "12|0", "1700000000001|0"), ids("policestation"));
        assertEquals(2, ids("chowki").size());
        assertEquals(4, ids("village").size());
        assertEquals(3, ids("CPlanperson").size());
        assertEquals(2, ids("adduser").size());
        click(home, R.id.show_policestation);
        // The uploaded station shows in the picker beside the two server stations.
        assertEquals(List.of("गोमती नगर", "नया थाना", "हजरतगंज"), rows(latestDialog()));
    }

    @Test
    public void menuSyncAsksFirstAndOfflineOffersRetry() {
        setOnline(false);
        // Offline, opening with dataSync "true" starts no task, so the tables stay empty and the
        // picker shows a snackbar.
        ActivityController<Home_Admin_Activity> controller = openHome(new Intent().putExtra("dataSync", "true"));
        Home_Admin_Activity home = controller.get();
        assertEquals(0, tasksStarted.get());
        click(home, R.id.show_policestation);
        assertEquals("कोई थाना उपलब्ध नहीं है कृपया थाना जोड़ें", snackbar(home));

        menu(home).performIdentifierAction(R.id.onDataSync, 0);
        AlertDialog offline = (AlertDialog) latestDialog();
        assertEquals("इंटरनेट कनेक्शन!", title(offline));
        // Back does not dismiss the offline dialog.
        offline.onBackPressed();
        assertTrue(offline.isShowing());
        setOnline(true);
        // Once online, the offline dialog's positive button leads on to the sync confirmation.
        clickButton(offline, DialogInterface.BUTTON_POSITIVE);
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals("डेटा सिंक?", title(confirm));
        clickButton(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.isShowing());
        // Declining the confirmation closes it and starts no task.
        assertEquals(0, tasksStarted.get());

        menu(home).performIdentifierAction(R.id.onDataSync, 0);
        clickButton((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("sync toast", () -> SYNCED.equals(ShadowToast.getTextOfLatestToast()));
        click(home, R.id.show_policestation);
        // After the confirmed menu sync the picker holds the server's two stations.
        assertEquals(List.of("गोमती नगर", "हजरतगंज"), rows(latestDialog()));
    }

    @Test
    public void failedSyncSaysRetryAndKeepsPendingRows() {
        Home_Admin_Activity home = syncedHome().get();
        saveStation("1700000000002", "नया थाना", "true");

        prefs().edit().putString("admindistrictid", "99").commit();   // the server answers success "false"
        menuSync(home);
        waitUntil("retry toast", () -> RETRY.equals(ShadowToast.getTextOfLatestToast()));
        // The refused sync leaves the pending station at IsSync 1.
        assertEquals(List.of("11|0", "12|0", "1700000000002|1"), ids("policestation"));

        prefs().edit().putString("admindistrictid", "1").commit();
        stub.stop();                                                     // no server at all
        // The retry toast repeats the same text, so a new one is detected by the toast count and
        // not by its text.
        int toasts = ShadowToast.shownToastCount();
        menuSync(home);
        waitUntil("retry toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(RETRY, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("11|0", "12|0", "1700000000002|1"), ids("policestation"));
        // The failed sync leaves the local tables in place: four village rows remain.
        assertEquals(4, ids("village").size());
    }

    // ---- job 3: SyncStatusHolder after a delete on an add screen

    @Test
    public void deletesOnTheAddScreensResetTheHome() {
        // Each delete on an add screen reaches the home through SyncStatusHolder and clears that
        // level of the selection.
        ActivityController<Home_Admin_Activity> controller = syncedHome();
        Home_Admin_Activity home = controller.get();
        // Picks हजरतगंज, then नरही, then रामपुर, so every level of the home is set before the
        // deletes.
        pick(home, "हजरतगंज", "नरही", "रामपुर");
        click(home, R.id.village_settings);
        // The village screen is built from the intent the home started, so it gets the picked
        // station and chowki.
        deleteOn(Add_Village.class, shadowOf(home).getNextStartedActivity(), R.id.delete_village, "रामपुर");
        assertEquals("गाँव/मोहल्ला चुने", text(home, R.id.show_village).trim());
        click(home, R.id.submit_btn);
        // The picked village is cleared, so submit starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        controller.pause().resume();
        click(home, R.id.show_village);
        // The home is paused and resumed before the picker is read again. The village picker still
        // lists नरही's remaining village.
        assertEquals("a village change keeps the chowki", List.of("सीतापुर खुर्द"), rows(latestDialog()));
        latestDialog().dismiss();

        pick(home, "हजरतगंज", "नरही", null);
        click(home, R.id.chowki_settings);
        // The chowki screen is opened from the chowki panel with the picked station, and नरही is
        // deleted there.
        deleteOn(Add_Chowki.class, shadowOf(home).getNextStartedActivity(), R.id.delete_chowki, "नरही");
        assertEquals("चौकी/हल्का चुने", text(home, R.id.show_chowki).trim());
        // The chowki delete clears the chowki but keeps the picked station.
        assertEquals("हजरतगंज", text(home, R.id.show_policestation));
        controller.pause().resume();
        click(home, R.id.show_chowki);
        // With a station picked and no chowki left, the snackbar asks for a chowki, not a station
        // as at the earlier check.
        assertEquals("कोई चौकी/हल्का उपलब्ध नहीं है कृपया चौकी/हल्का जोड़ें", snackbar(home));

        click(home, R.id.police_station_settings);
        deleteOn(AddPoliceStation.class, shadowOf(home).getNextStartedActivity(), R.id.delete_police_station, "गोमती नगर");
        assertEquals("थाना चुनें", text(home, R.id.show_policestation).trim());
        // The station delete clears the station and hides the chowki panel as well.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.chowki_settings).getVisibility());
        controller.pause().resume();
        click(home, R.id.show_policestation);
        assertEquals(List.of("हजरतगंज"), rows(latestDialog()));
    }

    // ---- job 4: update check

    @Test
    public void newerStoreVersionOffersTheUpdateUntilDontShowAgain() {
        stub.setStoreVersion("9.0");
        Home_Admin_Activity home = openHome(null).get();
        // versionName is compared with the store version. Here 9.0 is newer than 1.2.6, so the
        // update dialog appears.
        assertEquals("1.2.6", home.versionName);   // the manifest's versionName
        // The check runs on the pool, so the dialog appears only after its result is posted.
        MaterialDialog update = waitForUpdateDialog();
        assertEquals(context.getString(R.string.update_available_title), update.getTitleView().getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store page for the app's package.
        assertEquals("market://details?id=com.velrivia.up.cplan", store.getDataString());

        openHome(null);
        waitForUpdateDialog().getActionButton(DialogAction.NEUTRAL).performClick();
        // The neutral button stores DialogShow true.
        assertTrue(prefs().getBoolean("DialogShow", false));
        int started = tasksStarted.get();
        openHome(null);
        // With DialogShow set, opening the home starts no version-check task at all.
        assertEquals(started, tasksStarted.get());
    }

    @Test
    public void updateCheckStaysQuietForSameOrOlderVersionsAndOnlyRunsWithoutExtrasOnline() {
        // For the same version and an older one, each opening still starts one check task, but no
        // dialog follows.
        for (String version : new String[]{"1.2.6", "1.1.9"}) {
            stub.setStoreVersion(version);
            int started = tasksStarted.get();
            openHome(null);
            assertEquals(started + 1, tasksStarted.get());
            waitUntil("version check done", () -> tasksRunning.get() == 0);
            // Idling after the task ends lets its posted result run on the main looper before the
            // check below.
            idle();
            // updateDialogShown looks at every dialog shown so far, not just the latest one.
            assertFalse(version, updateDialogShown());
        }
        stub.setStoreVersion("9.0");
        int started = tasksStarted.get();
        openHome(new Intent().putExtra("notificationId", 1));
        setOnline(false);
        openHome(null);
        // Neither opening with a notificationId extra nor opening offline started a task.
        assertEquals(started, tasksStarted.get());
    }

    // ---- job 5: drawer

    @Test
    public void drawerOpensItsScreensAndLogoutEndsTheSession() {
        Home_Admin_Activity home = syncedHome().get();
        NavigationView drawer = home.findViewById(R.id.nav_dashboard);
        // Pairs of drawer item id and the activity class that item must start.
        Object[][] items = {{R.id.AddUser, Add_User.class}, {R.id.dassbord_id, DashBoardActivity.class},
                {R.id.action_about_us, AboutUs.class}, {R.id.how_To_S10_use, CPlan_User_guide.class},
                {R.id.circuler, Circular_Activity.class}, {R.id.s10Suppport, Support_Screen.class},
                {R.id.action_change_pin, ChangePinActivity.class}};
        for (Object[] item : items) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            // getNextStartedActivity consumes the intent, so each item is checked against its own
            // start.
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        drawer.getMenu().performIdentifierAction(R.id.action_logout, 0);
        clickButton((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertEquals(UserOrLoginActivity.class.getName(), launcher.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(flags, launcher.getFlags() & flags);
        assertTrue(home.isFinishing());
        // Logout removes the session keys from "MyPref".
        for (String key : new String[]{"admin", "usertype", "adminmobile", "userpin", "district_name", "SyncCheck"}) {
            assertFalse(key, prefs().contains(key));
        }
    }

    // ---- job 6: dashboard

    @Test
    public void dashboardCountsTheLocalTablesAndSavesANewProjectedCount() {
        Activity dashboard = openDashboard();
        assertEquals("लखनऊ", text(dashboard, R.id.display_district_name));
        // "4 / 120" is the four local village rows over the projected_villages pref written in
        // setup.
        assertEquals("4 / 120", text(dashboard, R.id.VillageShow));
        // Worked number: 4 / 120 = 0.0333, shown with one decimal as "3.3%".
        assertEquals("3.3%", text(dashboard, R.id.showPerVillage));
        // The 3 is the count of CPlanperson rows.
        assertEquals("3 / 1200", text(dashboard, R.id.showCountCPlan));
        // Station and chowki counts come from the local tables, two each after the sync.
        assertEquals("2", text(dashboard, R.id.showCountThana));
        assertEquals("2", text(dashboard, R.id.showCountChowki));

        EditText count = openCountDialog(dashboard);
        // The dialog opens filled with the current projected count.
        assertEquals("120", count.getText().toString());
        count.setText("150");
        latestDialog().findViewById(R.id.btn_apply).performClick();
        // Saving goes through a background call, so the test waits until the view shows the new
        // count.
        waitUntil("new count shown", () -> "4 / 150".equals(text(dashboard, R.id.VillageShow)));
        assertEquals("150", prefs().getString("projected_villages", ""));
        assertEquals("4 / 150", text(dashboard, R.id.VillageShow));
    }

    @Test
    public void dashboardRefusesCountsOutOfRangeAndShowsTheServerMessage() {
        Activity dashboard = openDashboard();
        EditText count = openCountDialog(dashboard);
        // 0 and 3001 fall outside the accepted range, and 120 equals the saved count. Each leaves
        // an error on the field and keeps the dialog open.
        for (String wrong : new String[]{"0", "3001", "120"}) {
            count.setText(wrong);
            latestDialog().findViewById(R.id.btn_apply).performClick();
            assertNotNull(wrong, count.getError());
            assertTrue(latestDialog().isShowing());
        }

        prefs().edit().putString("admindistrictid", "99").commit();
        count.setText("200");
        latestDialog().findViewById(R.id.btn_apply).performClick();
        // For district 99 the server's message appears in a snackbar, and the saved count stays
        // 120.
        waitUntil("server message", () -> "जनपद नहीं मिला".equals(snackbar(dashboard)));
        assertEquals("120", prefs().getString("projected_villages", ""));

        setOnline(false);
        Activity offline = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Offline, the dashboard hides the edit button entirely.
        assertEquals(View.GONE, offline.findViewById(R.id.editVillageShow).getVisibility());
    }

    // ---- job 7: back

    @Test
    public void backClosesTheDrawerFirstThenExitsOnASecondPressWithinTwoSeconds() {
        Home_Admin_Activity home = syncedHome().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        int toasts = ShadowToast.shownToastCount();
        home.onBackPressed();
        // The drawer closes through an animation that advances only when drawn, hence settle.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The back press that closes the drawer shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        home.onBackPressed();
        // The first back press with the drawer closed only warns.
        assertEquals("बाहर निकलने के लिए कृपया वापस क्लिक करें", ShadowToast.getTextOfLatestToast());
        // Worked number: 2100 ms is past the two-second window, so the next press counts as a
        // first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        // The press after the window warns again and does not finish.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // This press comes within two seconds of the last one, so the home finishes.
        assertTrue(home.isFinishing());
    }

    // ---- helpers

    private SharedPreferences prefs() {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    private ActivityController<Home_Admin_Activity> openHome(Intent extras) {
        // A null argument means a plain intent. setClass makes any given intent target the home.
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClass(context, Home_Admin_Activity.class);
        return Robolectric.buildActivity(Home_Admin_Activity.class, intent).setup();
    }

    /** The home as AdminLogin opens it (dataSync "true"), after its first sync. */
    private ActivityController<Home_Admin_Activity> syncedHome() {
        ActivityController<Home_Admin_Activity> controller = openHome(new Intent().putExtra("dataSync", "true"));
        // The wait ends only once the sync on opening has filled the local tables.
        waitUntil("sync toast", () -> SYNCED.equals(ShadowToast.getTextOfLatestToast()));
        return controller;
    }

    private Activity openDashboard() {
        Home_Admin_Activity home = syncedHome().get();
        ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(R.id.dassbord_id, 0);
        // The dashboard is built from the intent the drawer item started, so it gets whatever
        // extras the home adds.
        return Robolectric.buildActivity(DashBoardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private EditText openCountDialog(Activity dashboard) {
        click(dashboard, R.id.editVillageShow);
        // The count field lives in the dialog that the edit button opens.
        return latestDialog().findViewById(R.id.etVilage1);
    }

    private void menuSync(Home_Admin_Activity home) {
        menu(home).performIdentifierAction(R.id.onDataSync, 0);
        // The menu sync asks for confirmation first, so the positive button starts it.
        clickButton((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private void pick(Home_Admin_Activity home, String station, String chowki, String village) {
        click(home, R.id.show_policestation);
        tapRow(latestDialog(), station);
        click(home, R.id.show_chowki);
        tapRow(latestDialog(), chowki);
        // A null village leaves the village picker untouched.
        if (village != null) {
            click(home, R.id.show_village);
            tapRow(latestDialog(), village);
        }
    }

    /** Opens an add screen from the intent the home started, deletes one row there and confirms. */
    private void deleteOn(Class<? extends Activity> screen, Intent intent, int deleteButton, String row) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        click(activity, deleteButton);
        tapRow(latestDialog(), row);
        // The delete shows a toast when it is done, so the count is taken before confirming.
        int toasts = ShadowToast.shownToastCount();
        clickButton((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted on " + screen.getSimpleName(), () -> ShadowToast.shownToastCount() > toasts);
    }

    private void saveStation(String id, String name, String pending) {
        PoliceStation station = new PoliceStation();
        station.setId(id);
        station.setPoliceStationName(name);
        station.setPoliceStationNumber("");
        station.setDistrictId("1");
        station.setDistrictName("लखनऊ");
        station.setIsSync(pending);
        // LocalDataStore writes the row directly, without going through any screen.
        new LocalDataStore(context).savePoliceStation(station);
    }

    /** "id|IsSync" of every row, sorted. */
    private List<String> ids(String table) {
        List<String> out = new ArrayList<>();
        try (Cursor cursor = new DatabaseHelper(context).query(table, "")) {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(cursor.getColumnIndexOrThrow("id")) + "|" + cursor.getString(cursor.getColumnIndexOrThrow("IsSync")));
            }
        }
        // Sorted so assertions do not depend on the database's row order.
        out.sort(null);
        return out;
    }

    private MaterialDialog waitForUpdateDialog() {
        // The update dialog is the only MaterialDialog here, so the type check tells it apart from
        // other dialogs.
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean updateDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog) return true;
        }
        return false;
    }

    private static boolean reloadItemVisible(Home_Admin_Activity home) {
        idle();
        // idle lets any pending menu invalidation finish before visibility is read.
        return menu(home).findItem(R.id.reLoad).isVisible();
    }

    private static android.view.Menu menu(Home_Admin_Activity home) {
        idle();
        // The home's menu lives on its own R.id.toolbar, not the appcompat action bar.
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    /** Lets the drawer's slide finish: the slide advances when the drawer is drawn. */
    private static void settle(DrawerLayout drawer) {
        // Worked number: five 300 ms steps with a draw after each give the slide 1500 ms of
        // animation time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drawer.getRootView().draw(canvas);
        }
    }

    private static Dialog latestDialog() {
        // Idling first lets a dialog opened by posted work exist before the latest one is read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static String title(AlertDialog dialog) {
        // The title is read from appcompat's alertTitle view inside the dialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first text of each row of the dialog's list. */
    private static List<String> rows(Dialog dialog) {
        RecyclerView list = laidOut(dialog);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's first text is its first visible, non-empty TextView in depth-first order.
            out.add(texts(list.getChildAt(i)).get(0));
        }
        return out;
    }

    private static void tapRow(Dialog dialog, String name) {
        RecyclerView list = laidOut(dialog);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(name)) {
                // The DOWN/UP pair lands at the row's centre in the list's coordinates, so
                // listeners on the RecyclerView see the tap.
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        // The failure message lists the rows that were present.
        fail("no row " + name + " in " + rows(dialog));
    }

    private static RecyclerView laidOut(Dialog dialog) {
        idle();
        // The dialog must be showing; a closed picker fails here instead of returning a stale
        // list.
        assertTrue("list dialog showing", dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        RecyclerView list = decor.findViewById(R.id.recycler_view);
        // A layout pass runs only when the adapter has items but nothing is laid out yet, measured
        // 1080 px wide and at most 1920 px high.
        if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        }
        return list;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews with text count, and the text is trimmed so padding spaces do not
        // break comparisons.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
