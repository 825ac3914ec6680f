/*
 * Robolectric tests for a village's member list (CPlanMemberDetails) and its police officer list
 * (PoliceOfficer_User_Activity), run against a stub HTTP API. Each test signs in with
 * UserHomeTest's prefs and opens a screen with the village extras. It then waits for the list and
 * the separately loaded police panel, and exercises search, pull-to-refresh, favourites, call
 * logging and dialling, offline retry dialogs and server error messages. Local helpers build the
 * intent, read rows after idling the main looper, type into the toolbar SearchView and check dial
 * intents. UserHomeTest supplies text lookup, refresh, dialog text gathering and direct POSTs to
 * the API.
 */
package com.velrivia.up.cplan.user;

import static com.velrivia.up.cplan.user.UserHomeTest.post;
import static com.velrivia.up.cplan.user.UserHomeTest.refresh;
import static com.velrivia.up.cplan.user.UserHomeTest.text;
import static com.velrivia.up.cplan.user.UserHomeTest.texts;
import static com.velrivia.up.cplan.user.UserHomeTest.toolbar;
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
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppConstants;
import app.data.DatabaseHelper;
import app.dialog.InfoDialog;

/** A village's C-Plan members and police officers (issue #5), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberDetailsTest extends AppTestSupport {
    /**
     * Application context, set again before each test by signedInUser.
     */
    private Context app;

    @Before
    public void signedInUser() {
        app = RuntimeEnvironment.getApplication();
        UserHomeTest.signIn(app);
    }

    /**
     * Every screen here gets the same three extras. dist_id is always "1", the district that
     * signIn saves.
     */
    private static Intent village(Class<?> screen, String id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("VillageID", id).putExtra("dist_id", "1").putExtra("VillageName", name);
    }

    /**
     * setup runs the lifecycle up to resumed, but the list fills from the API later. The helper
     * therefore polls waitUntil until the adapter holds exactly count rows.
     */
    private CPlanMemberDetails openMembers(String id, String name, int count) {
        CPlanMemberDetails screen = Robolectric.buildActivity(CPlanMemberDetails.class, village(CPlanMemberDetails.class, id, name)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(count + " members", () -> list.getAdapter().getItemCount() == count);
        return screen;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out. Idling
     * first lets layout run; otherwise itemView would throw a NullPointerException.
     */
    private static View row(Activity screen, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowName(Activity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.s10_name)).getText().toString();
    }

    private static void search(Activity screen, String query) {
        // The SearchView is the toolbar search item's action view. setQuery with submit false only
        // changes the text, and the text-change path is what filters the list.
        SearchView search = (SearchView) toolbar(screen).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextDial(Activity screen) {
        // getNextStartedActivity consumes the intent, so each dial is checked once. If nothing was
        // started, getAction fails on null.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial;
    }

    /** The station call icon of the police panel: a confirm dialog, then the dialer. */
    private static void callStation(Activity screen, String number) {
        // The icon is looked up inside policePanel, because member rows use the same s10_call id.
        screen.findViewById(R.id.policePanel).findViewById(R.id.s10_call).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("थाना कॉल?", ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Idling after the positive click lets its handler start the dialer before the check.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:" + number, nextDial(screen).getData().toString());
    }

    @Test
    public void membersWithPolicePanelSearchAndRefresh() throws Exception {
        CPlanMemberDetails screen = openMembers("31", "रामपुर", 2);
        // The thana view shows the station name and number joined by " / ". The panel loads apart
        // from the list, so it needs its own wait.
        waitUntil("the police panel", () -> text(screen, R.id.thanaName).equals("हजरतगंज / 05222612345"));
        assertEquals("लखनऊ", text(screen, R.id.districtName));
        assertEquals("नरही", text(screen, R.id.chowkiName));
        assertEquals("रामपुर", screen.getSupportActionBar().getSubtitle());
        assertEquals("मोहन लाल", rowName(screen, 0));
        assertEquals("प्रधान", ((TextView) row(screen, 0).findViewById(R.id.s10_padName)).getText().toString());

        // A name query keeps one of the two members. The query "xyz" matches none, which empties
        // the list and shows the No_Village view.
        search(screen, "सुरेश");
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("सुरेश यादव", rowName(screen, 0));
        search(screen, "xyz");
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.No_Village).getVisibility());

        // A third member is added to village 31 straight through the API, so only a refresh can
        // bring it into the list. The JSON array is URL-encoded as a form field.
        post("createS10Person.php", "villageid=31&jsonarray=" + java.net.URLEncoder.encode(
                "[{\"name\":\"कमला देवी\",\"padname\":\"आशा\",\"mobile\":\"9415000009\",\"isPolice\":\"0\"}]", "UTF-8"));
        // Three rows after the refresh prove the list was fetched again. No_Village going back to
        // GONE shows that the earlier empty search result no longer applies.
        refresh(screen.findViewById(R.id.swipe_container));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil("the refreshed list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.No_Village).getVisibility());
    }

    @Test
    public void favouriteIsMarkedAndUnmarkedForThisPhone() throws Exception {
        CPlanMemberDetails screen = openMembers("31", "रामपुर", 2);
        // Member 41 is row 0. Its star's tag is "REMOVE" while it is not a favourite and becomes
        // "ADD" once the server reports it as one.
        View star = row(screen, 0).findViewById(R.id.addToFav);
        assertEquals("REMOVE", star.getTag());
        star.performClick();
        // The check asks the API rather than the row, so it proves the change reached the server.
        waitUntil("favourite stored", () -> favourite("41"));
        assertEquals("ADD", row(screen, 0).findViewById(R.id.addToFav).getTag());

        // The row is looked up again instead of reusing star, in case the adapter rebinds after
        // the change.
        row(screen, 0).findViewById(R.id.addToFav).performClick();
        waitUntil("favourite removed", () -> !favourite("41"));
        assertEquals("REMOVE", row(screen, 0).findViewById(R.id.addToFav).getTag());
    }

    /** What the stand-in reports as IsFav of the member for the signed-in phone. */
    private static boolean favourite(String memberId) {
        try {
            // The query uses phone 8888800001, the adminmobile that signIn stores, because IsFav
            // is reported per phone.
            for (JsonElement e : post("getAlls10Person.php", "village_id=31&curr_user_phone=8888800001").getAsJsonArray("s10persons")) {
                JsonObject member = e.getAsJsonObject();
                // IsFav arrives as a string and only "1" counts. A member missing from the reply
                // also counts as not a favourite.
                if (member.get("id").getAsString().equals(memberId)) return "1".equals(member.get("IsFav").getAsString());
            }
            return false;
        } catch (Exception e) {
            // Any I/O or parse failure is wrapped, because the waitUntil lambda cannot throw
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void callingAMemberLogsThenDialsAndWarnsOnRepeat() {
        DatabaseHelper db = new DatabaseHelper(app);
        ContentValues old = new ContentValues();
        // An earlier callLog row for member 41 is dated three days back in dd/MM/yyyy, the format
        // that todayDate is compared with below.
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DATE, -3);
        old.put("id", "41");
        old.put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(threeDaysAgo.getTime()));
        old.put("mobileNo", "9415000001");
        db.insertRecord("callLog", old);
        SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Both flags start true so the test can see the first call clear them.
        prefs.edit().putBoolean("DailyRemainder", true).putBoolean("S10PersonCall", true).commit();

        CPlanMemberDetails screen = openMembers("31", "रामपुर", 2);
        row(screen, 0).findViewById(R.id.s10_call).performClick();
        // The call is logged on the server with member id, number, signed-in phone and village
        // before the dialer opens.
        waitUntil("the call logged", () -> stub.callLogs.size() == 1);
        JsonObject log = stub.callLogs.get(0);
        assertEquals("41", log.get("s10_id").getAsString());
        assertEquals("9415000001", log.get("mobile").getAsString());
        assertEquals("8888800001", log.get("logged_in_num").getAsString());
        assertEquals("31", log.get("village_id").getAsString());
        waitUntil("the dialer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:9415000001", nextDial(screen).getData().toString());
        assertFalse(prefs.getBoolean("DailyRemainder", true));
        assertFalse(prefs.getBoolean("S10PersonCall", true));
        // The existing row for id 41 is updated to today's date rather than joined by a second
        // row, so the count stays at 1.
        try (Cursor rows = db.query("callLog", "id='41'")) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(CPlanMemberDetails.todayDate(), rows.getString(rows.getColumnIndexOrThrow("date")));
        }

        // A second call on the same day shows an InfoDialog warning and starts nothing. Pressing
        // OK then logs the call, dials anyway and closes the warning.
        row(screen, 0).findViewById(R.id.s10_call).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof InfoDialog);
        assertTrue(texts(warning.getWindow().getDecorView()).contains(app.getString(R.string.warning_error)));
        assertNull(shadowOf(screen).getNextStartedActivity());
        findButton(warning.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        waitUntil("the second call logged", () -> stub.callLogs.size() == 2);
        waitUntil("the dialer again", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:9415000001", nextDial(screen).getData().toString());
        assertFalse(warning.isShowing());

        callStation(screen, "05222612345");
    }

    @Test
    public void offlineOpenOffersRetryAndUnknownVillageShowsServerMessage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no network at creation, the screen shows the internet retry dialog instead of
        // loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        CPlanMemberDetails screen = Robolectric.buildActivity(CPlanMemberDetails.class, village(CPlanMemberDetails.class, "33", "मल्हौर")).setup().get();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("इंटरनेट कनेक्शन!", ((TextView) retry.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored before the positive click, so the retry loads village 33.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil("the member", () -> list.getAdapter().getItemCount() == 1);
        waitUntil("the police panel", () -> text(screen, R.id.thanaName).equals("गोमती नगर"));
        // Village 33's panel shows the station name alone and hides both the station call icon and
        // the chowki row.
        assertEquals(View.GONE, screen.findViewById(R.id.policePanel).findViewById(R.id.s10_call).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ChowkiNameViewLayout).getVisibility());

        // a member tapped while offline is the one logged and dialled from the retry
        shadowOf(cm).setActiveNetworkInfo(null);
        // A member tapped while offline gets its own retry dialog. Confirming it after
        // reconnecting logs and dials member 43, the member that was tapped.
        row(screen, 0).findViewById(R.id.s10_call).performClick();
        AlertDialog callRetry = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(cm).setActiveNetworkInfo(online);
        callRetry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the call logged", () -> stub.callLogs.size() == 1);
        assertEquals("43", stub.callLogs.get(0).get("s10_id").getAsString());
        waitUntil("the dialer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:9415000003", nextDial(screen).getData().toString());

        // The API does not know village 99, so the screen shows the server's message in a
        // snackbar.
        CPlanMemberDetails unknown = Robolectric.buildActivity(CPlanMemberDetails.class, village(CPlanMemberDetails.class, "99", "कोई")).setup().get();
        waitUntil("the server's message", () -> "गाँव नहीं मिला".equals(snackbar(unknown)));
    }

    @Test
    public void policeOfficersWithPanelSearchAndCalls() throws Exception {
        PoliceOfficer_User_Activity screen = Robolectric.buildActivity(PoliceOfficer_User_Activity.class,
                village(PoliceOfficer_User_Activity.class, "31", "रामपुर")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil("the officers", () -> list.getAdapter().getItemCount() == 2);
        waitUntil("the police panel", () -> text(screen, R.id.thanaName).equals("हजरतगंज / 05222612345"));
        assertEquals("लखनऊ", text(screen, R.id.districtName));
        assertEquals("नरही", text(screen, R.id.chowkiName));
        assertEquals("अजय सिंह", rowName(screen, 0));
        assertEquals("थानाध्यक्ष", ((TextView) row(screen, 0).findViewById(R.id.s10_padName)).getText().toString());

        search(screen, "राकेश");
        assertEquals(1, list.getAdapter().getItemCount());
        // Officer calls first ask through an InfoDialog, and nothing starts until its confirm
        // button is pressed.
        row(screen, 0).findViewById(R.id.s10_call).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof InfoDialog);
        assertNull(shadowOf(screen).getNextStartedActivity());
        findButton(confirm.getWindow().getDecorView(), "हां").performClick();
        assertEquals("tel:9454400002", nextDial(screen).getData().toString());
        assertFalse(confirm.isShowing());

        callStation(screen, "05222612345");

        // a reload that the server fails stops the spinner
        AppConstants.apiBase = stub.base() + "api/no-";
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        refresh(swipe);
        waitUntil("the failed reload", () -> stub.queries.contains("no-getallPoliceOfficerByVillage.php?null") && !swipe.isRefreshing());
    }

    /**
     * Depth-first search for a Button whose text equals label exactly. It returns null when none
     * matches, and callers then click that null.
     */
    private static Button findButton(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return (Button) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
