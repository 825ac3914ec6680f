/*
 * Robolectric tests for the signed-in user's home screen, Home_User_Activity, run against a stub
 * HTTP API. Each test starts from the prefs that signIn writes, with the static locationSelected
 * reset. It opens the home and waits until the saved district's police stations load. The tests
 * walk the district, station, chowki and village pickers using Latin-letter queries over
 * Devanagari names, and page through the advanced village search. They also check the reload menu,
 * the drawer screens, logout, the double back press and the offline retry. The static helpers are
 * shared with MemberDetailsTest, so changing them affects both classes.
 */
package com.velrivia.up.cplan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.activity.AboutUs;
import com.velrivia.up.cplan.activity.CPlan_User_guide;
import com.velrivia.up.cplan.activity.Circular_Activity;
import com.velrivia.up.cplan.activity.Support_Screen;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConstants;
import app.dialog.InfoDialog;

/** User home (issue #5): the two tabs, the location picker, the village search and the drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest extends AppTestSupport {
    private Context app;
    /**
     * Kept so offlineResumeOffersRetryThatReloadsDistricts can pause and resume the same activity.
     */
    private ActivityController<Home_User_Activity> controller;

    @Before
    public void signedInUser() {
        app = RuntimeEnvironment.getApplication();
        signIn(app);
        // locationSelected is static and would otherwise carry over between tests run in the same
        // JVM.
        Home_User_Activity.locationSelected = false;
    }

    /** The prefs a user login leaves (UserLogin). */
    static void signIn(Context app) {
        // commit writes synchronously, so activities built afterwards read these values. The
        // adminmobile value is the phone the member tests check favourites and call logs against,
        // and admindistrictid "1" is the dist_id they expect.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean("isUserlogin", true).putString("usertype", "user").putString("adminmobile", "8888800001")
                .putString("userpin", "4321").putString("admindistrictid", "1").putString("district_name", "लखनऊ").commit();
    }

    private Home_User_Activity openHome() {
        controller = Robolectric.buildActivity(Home_User_Activity.class).setup();
        Home_User_Activity home = controller.get();
        waitForStations(home);
        return home;
    }

    /** Waits until the saved district's stations have loaded and their progress dialog is gone. */
    private static void waitForStations(Home_User_Activity home) {
        // The station button shows its district prompt only after the station list arrives. The
        // dialog part waits for the loading progress dialog to close, and it also passes when no
        // dialog was ever shown.
        waitUntil("the saved district's stations", () -> text(home, R.id.onClickPoliceStation).equals("लखनऊ में थाना चुने")
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void homeOpensWithDrawerAndTwoTabs() {
        Home_User_Activity home = openHome();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("सामान्य सर्च", tabs.getTabAt(0).getText().toString());
        // The second tab's label carries surrounding whitespace, so it is trimmed before
        // comparing.
        assertEquals("एडवांस सर्च", tabs.getTabAt(1).getText().toString().trim());
        NavigationView drawer = home.findViewById(R.id.nav_dashboard);
        assertNotNull(drawer.getMenu().findItem(R.id.action_logout));
        assertEquals("Ver 1.2.6", ((TextView) home.findViewById(R.id.app_version)).getText().toString());
        assertEquals("लखनऊ", ((TextView) home.findViewById(R.id.onClickDistrict)).getText().toString());
    }

    @Test
    public void pickStationChowkiVillageWithLatinSearchThenOpenMembersAndOfficers() {
        Home_User_Activity home = openHome();

        // Lucknow has two stations. The Latin queries "gomati" and "haj" each narrow the
        // Devanagari names to one row, so the picker filter must match Latin input.
        RecyclerView stations = openPicker(home, R.id.onClickPoliceStation);
        assertEquals(2, stations.getAdapter().getItemCount());
        search(stations, "gomati");
        assertEquals(1, stations.getAdapter().getItemCount());
        search(stations, "haj");
        // Choosing a station starts the chowki fetch. waitForLists keeps the next picker from
        // opening on a list that is still being replaced.
        tapRow(stations, 0);
        waitForLists("the station's chowkis", () -> text(home, R.id.onClickChowki).equals("हजरतगंज में चौकी/हल्का चुने"));
        assertEquals("हजरतगंज", text(home, R.id.onClickPoliceStation));

        RecyclerView chowkis = openPicker(home, R.id.onClickChowki);
        search(chowkis, "nar");
        assertEquals(1, chowkis.getAdapter().getItemCount());
        tapRow(chowkis, 0);
        waitForLists("the chowki's villages", () -> text(home, R.id.onClickVillage).equals("नरही में ग्राम/मोहल्ला चुने"));

        RecyclerView villages = openPicker(home, R.id.onClickVillage);
        assertEquals(2, villages.getAdapter().getItemCount());
        search(villages, "ram");
        assertEquals(1, villages.getAdapter().getItemCount());
        tapRow(villages, 0);
        assertEquals("रामपुर", text(home, R.id.onClickVillage));

        // Once a village is chosen, the member and officer buttons pass village 31, district 1 and
        // the village name.
        home.findViewById(R.id.s10Show).performClick();
        Intent members = shadowOf(home).getNextStartedActivity();
        assertEquals(CPlanMemberDetails.class.getName(), members.getComponent().getClassName());
        assertEquals("31", members.getStringExtra("VillageID"));
        assertEquals("1", members.getStringExtra("dist_id"));
        assertEquals("रामपुर", members.getStringExtra("VillageName"));

        home.findViewById(R.id.policeOfficeShow).performClick();
        Intent officers = shadowOf(home).getNextStartedActivity();
        assertEquals(PoliceOfficer_User_Activity.class.getName(), officers.getComponent().getClassName());
        assertEquals("31", officers.getStringExtra("VillageID"));
        assertEquals("1", officers.getStringExtra("dist_id"));
        assertEquals("रामपुर", officers.getStringExtra("VillageName"));
    }

    @Test
    public void otherDistrictWithoutChowkiShowsSnackbarAndMembersStayDisabled() {
        Home_User_Activity home = openHome();
        // Of two districts, "kan" leaves one. That district has one station, and that station has
        // no chowkis.
        RecyclerView districts = openPicker(home, R.id.onClickDistrict);
        assertEquals(2, districts.getAdapter().getItemCount());
        search(districts, "kan");
        assertEquals(1, districts.getAdapter().getItemCount());
        tapRow(districts, 0);
        waitForLists("Kanpur's stations", () -> text(home, R.id.onClickPoliceStation).equals("कानपुर में थाना चुने"));
        RecyclerView stations = openPicker(home, R.id.onClickPoliceStation);
        assertEquals(1, stations.getAdapter().getItemCount());
        tapRow(stations, 0);
        waitForLists("the station's chowkis", () -> text(home, R.id.onClickChowki).equals("कल्याणपुर में चौकी/हल्का चुने"));

        // With no chowkis, the chowki button shows a snackbar instead of a picker, and the
        // disabled member button starts nothing when clicked.
        home.findViewById(R.id.onClickChowki).performClick();
        assertEquals("कोई चौकी/हल्का उपलब्ध नहीं है", snackbar(home));
        assertFalse(home.findViewById(R.id.s10Show).isEnabled());
        home.findViewById(R.id.s10Show).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void villageSearchPagesRefreshesAndOpensMembers() throws Exception {
        StringBuilder names = new StringBuilder("[");
        // Builds 55 names, "नयागाँव 1" through "नयागाँव 55". With pages of 50, the search gets one
        // full page and a five-row last page.
        for (int i = 1; i <= 55; i++) names.append(i > 1 ? "," : "").append("\"नयागाँव ").append(i).append('"');
        JsonObject created = post("createVillage.php", "chowkiid=21&keyarray=" + URLEncoder.encode(names + "]", "UTF-8"));
        assertEquals(55, created.getAsJsonArray("village").size());

        Home_User_Activity home = openHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Index 1 is the advanced search tab that holds the search box.
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        EditText query = home.findViewById(R.id.editTextSearch);
        RecyclerView list = home.findViewById(R.id.villageRecycleview);
        // "नयागाँव 5" matches 5 and 50 through 55, which is 7 names. This shorter search runs
        // first so the broad one must replace its results.
        query.setText("नयागाँव 5");
        home.findViewById(R.id.clickSearch).performClick();
        waitUntil("an earlier short search", () -> list.getAdapter().getItemCount() == 7);
        query.setText("नयागाँव");
        home.findViewById(R.id.clickSearch).performClick();
        // The broad query returns the first page of 50, with "नयागाँव 1" at position 0.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 50);
        assertEquals("नयागाँव 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        View progress = home.findViewById(R.id.progress);
        // a next page whose request fails is asked for again on the next scroll
        AppConstants.apiBase = stub.base() + "api/no-";
        // Scrolling to row 49, the last of page one, requests page two against the failing base.
        // The wait needs both the stub's record of the request and the progress view hidden again.
        list.scrollToPosition(49);
        waitUntil("the failed next page", () -> stub.queries.contains("no-getSearchviilage.php?null") && progress.getVisibility() == View.GONE);
        AppConstants.apiBase = stub.base() + "api/";
        // Scrolling away and back fires the scroll listener again, so the failed page is asked for
        // once more and rows 51 to 55 arrive.
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.scrollToPosition(49);
        waitUntil("the last page", () -> list.getAdapter().getItemCount() == 55);
        waitUntil("progress hidden", () -> progress.getVisibility() == View.GONE);
        // Scrolling to row 54, the last of 55, must not start another request, so progress stays
        // hidden and the count stays at 55.
        list.scrollToPosition(54);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("no request after the last page", View.GONE, progress.getVisibility());
        assertEquals(55, list.getAdapter().getItemCount());

        // A refresh reloads only the first page, bringing the count back to 50.
        refresh(home.findViewById(R.id.swipeRefreshLayout));
        waitUntil("the refreshed first page", () -> list.getAdapter().getItemCount() == 50);
        RecyclerView refreshed = home.findViewById(R.id.villageRecycleview);

        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = refreshed.findViewHolderForAdapterPosition(0).itemView;
        String first = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        // The info dialog lists district, station, station number, chowki and village. texts joins
        // every non-button text in it so each "label: value" line can be found.
        row.findViewById(R.id.onClickMoreInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof InfoDialog);
        String shown = texts(info.getWindow().getDecorView());
        for (String line : new String[]{"जिला: लखनऊ", "थाना: हजरतगंज", "थाना नंबर: 05222612345", "चौकी/हल्का: नरही", "गांव/मोहल्ला: " + first}) {
            assertTrue(shown + " has " + line, shown.contains(line));
        }
        info.dismiss();

        // Tapping the row opens members for that village. VillageID is only checked for non-null
        // because the server assigned the ids of the created villages.
        row.findViewById(R.id.linearLayout).performClick();
        Intent members = shadowOf(home).getNextStartedActivity();
        assertEquals(CPlanMemberDetails.class.getName(), members.getComponent().getClassName());
        assertEquals(first, members.getStringExtra("VillageName"));
        assertEquals("1", members.getStringExtra("dist_id"));
        assertNotNull(members.getStringExtra("VillageID"));

        // a new search drops the earlier search's next page still on its way (the stand-in holds it back)
        synchronized (stub) {
            // Scrolling to row 49 shows progress for page two. That page is still pending when the
            // new query is submitted inside the same lock.
            refreshed.scrollToPosition(49);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("next page requested", View.VISIBLE, progress.getVisibility());
            query.setText("कोईनहीं");
            home.findViewById(R.id.clickSearch).performClick();
        }
        waitUntil("the new search's message", () -> "कोई गाँव नहीं मिला".equals(snackbar(home)));
        // The late page two must be discarded, leaving the new search's empty list rather than old
        // rows.
        assertEquals(0, refreshed.getAdapter().getItemCount());
    }

    @Test
    public void villageSearchShowsServerMessage() {
        Home_User_Activity home = openHome();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        ((EditText) home.findViewById(R.id.editTextSearch)).setText("कोईनहीं");
        // A query with no match shows the server's message in a snackbar and makes the
        // noVillageName view visible.
        home.findViewById(R.id.clickSearch).performClick();
        waitUntil("the server's message", () -> "कोई गाँव नहीं मिला".equals(snackbar(home)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.noVillageName).getVisibility());
    }

    @Test
    public void reloadMenuShowsAfterSelectionAndReloadsDistricts() {
        Home_User_Activity home = openHome();
        Menu options = toolbar(home).getMenu();
        // Picking a station shows the toolbar's reLoad item. Reload resets the district and
        // station buttons to their prompts, then refetches districts and selects the saved one
        // again.
        tapRow(openPicker(home, R.id.onClickPoliceStation), 0);
        assertTrue(options.findItem(R.id.reLoad).isVisible());
        assertTrue(options.performIdentifierAction(R.id.reLoad, 0));
        assertEquals("जिला चुनें", text(home, R.id.onClickDistrict));
        assertEquals("थाना चुनें", text(home, R.id.onClickPoliceStation));
        waitUntil("districts reloaded", () -> text(home, R.id.onClickDistrict).equals("लखनऊ"));
        waitForStations(home);

        // Position 1 of Lucknow's stations is "गोमती नगर". Choosing it keeps reLoad visible until
        // the advanced tab is shown, which hides it.
        tapRow(openPicker(home, R.id.onClickPoliceStation), 1);
        assertEquals("गोमती नगर", text(home, R.id.onClickPoliceStation));
        assertTrue(options.findItem(R.id.reLoad).isVisible());
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(options.findItem(R.id.reLoad).isVisible());
    }

    @Test
    public void drawerOpensScreens() {
        Home_User_Activity home = openHome();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu();
        // items and screens are paired by index. The first four screens are built to check that
        // info_text is not empty; the change-pin screen, index 4, is only checked by its intent.
        int[] items = {R.id.circuler, R.id.how_To_S10_use, R.id.action_about_us, R.id.s10Suppport, R.id.action_change_pin};
        Class<?>[] screens = {Circular_Activity.class, CPlan_User_guide.class, AboutUs.class, Support_Screen.class, ChangePinActivity_User.class};
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i < 4) {
                Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
                assertFalse(((TextView) screen.findViewById(R.id.info_text)).getText().toString().isEmpty());
            }
        }
    }

    @Test
    public void logoutClearsSessionAndAlarmsAndReturnsToLogin() {
        Home_User_Activity home = openHome();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The home has scheduled at least one alarm, which logout must cancel.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        android.util.TypedValue background = new android.util.TypedValue();
        // Resolves the dialog theme's background colour so each button's text colour can be
        // checked against it.
        confirm.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            assertNotEquals("button text drawn in the dialog's background colour", background.data, confirm.getButton(which).getCurrentTextColor());
        }
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Logout must clear every entry in MyPref, not only the login flags.
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserLogin.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK removes the home from the back stack, so back from login cannot return to it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceExits() {
        Home_User_Activity home = openHome();
        // The first back press only shows a toast and the second one finishes the activity.
        home.onBackPressed();
        assertEquals("बाहर निकलने के लिए कृपया वापस क्लिक करें", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineResumeOffersRetryThatReloadsDistricts() {
        Home_User_Activity home = openHome();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // pause then resume with no network makes the home show the retry dialog on resume.
        controller.pause().resume();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals("इंटरनेट कनेक्शन!", ((TextView) retry.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the reload's progress dialog has been shown and closed, and the saved
        // district is selected again.
        waitUntil("districts and stations reloaded", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing() && text(home, R.id.onClickDistrict).equals("लखनऊ"));
        assertFalse(retry.isShowing());
        assertEquals("लखनऊ में थाना चुने", text(home, R.id.onClickPoliceStation));
    }

    // ---- helpers ----

    static String text(Activity activity, int id) {
        // Text is trimmed, because some labels carry surrounding whitespace.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** Presses a picker button and returns the list of the dialog it opens. */
    private static RecyclerView openPicker(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling lets the dialog's list lay out and bind before rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog.findViewById(R.id.recycler_view);
    }

    /**
     * Waits for the condition and for the AsyncTasks queued so far: a marker queued behind them on
     * the serial executor runs once their replies are posted, so a picker's list is not replaced
     * after a search.
     */
    private static void waitForLists(String what, BooleanSupplier condition) {
        AtomicBoolean fetched = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the marker runs only after every
        // AsyncTask queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched.set(true));
        waitUntil(what, () -> fetched.get() && condition.getAsBoolean());
    }

    /** Opens the dialog's search box and types the query. */
    private static void search(RecyclerView list, String query) {
        View root = list.getRootView();
        // clickShowSearch reveals edt_search_text. setText then drives the filter, and idling
        // applies it.
        root.findViewById(R.id.clickShowSearch).performClick();
        ((EditText) root.findViewById(R.id.edt_search_text)).setText(query);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger tap (down, up) on the row at the position. */
    static void tapRow(RecyclerView list, int position) {
        // a finger's pace: an earlier tap on the list is not taken for the first half of a double tap
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row centre is taken in the list's coordinates, because the events are dispatched to
        // the list and not to the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time. The up comes 50 ms later, so the pair reads as a
        // short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Toolbar toolbar(Activity activity) {
        // Returns the first Toolbar found depth-first in the window, or null if there is none.
        return findFirst(activity.getWindow().getDecorView(), Toolbar.class);
    }

    static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Button labels are left out so that dialog button text does not count as content, and
        // each text ends with a newline.
        if (view instanceof TextView && !(view instanceof Button)) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Pull-to-refresh: runs the listener the screen gave its SwipeRefreshLayout, as the pull gesture does. */
    static void refresh(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field, so this depends on that field name.
        // setRefreshing(true) first lets tests watch isRefreshing drop when the screen finishes.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A form POST to the stand-in's API with the app's credentials. */
    static JsonObject post(String endpoint, String form) throws Exception {
        // The base URL and credentials come from the cplan.apiBase, cplan.apiUser and
        // cplan.apiPassword system properties. An unset property becomes "null" in the string.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("cplan.apiBase") + endpoint).openConnection();
        String auth = System.getProperty("cplan.apiUser") + ":" + System.getProperty("cplan.apiPassword");
        // Basic auth header: "user:password" encoded as UTF-8 and then as Base64.
        http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole body as one JSON object. HttpURLConnection's getInputStream throws on an
        // error status, which fails the test.
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The pickers' search past a row without a name, and the village list given its own list again. */
    @Test
    public void pickerSearchSkipsANamelessRowAndVillageListKeepsItsList() {
        app.model.District lucknow = new app.model.District();
        lucknow.setName("लखनऊ");
        // The first District has no name. The filter must pass over it without failing, leaving
        // only lucknow, and the chowki adapter is checked the same way.
        app.adapter.NormalSpinnerAdapter districts = new app.adapter.NormalSpinnerAdapter(app,
                new java.util.ArrayList<>(java.util.List.of(new app.model.District(), lucknow)));
        districts.filter("लख");
        assertEquals(1, districts.getItemCount());

        app.model.Chowki narhi = new app.model.Chowki();
        narhi.setName("नरही");
        app.adapter.DistrictAdapter chowkis = new app.adapter.DistrictAdapter(app,
                new java.util.ArrayList<>(java.util.List.of(new app.model.Chowki(), narhi)));
        chowkis.filter("नर");
        assertEquals(1, chowkis.getItemCount());

        java.util.ArrayList<app.location.Village> villages = new java.util.ArrayList<>(java.util.List.of(new app.location.Village()));
        // setItems is handed the same list instance the adapter was built with and must still
        // report its one item.
        app.adapter.AdvanceAdapter found = new app.adapter.AdvanceAdapter(app, villages, (view, position) -> { });
        found.setItems(villages);
        assertEquals(1, found.getItemCount());
    }
}
