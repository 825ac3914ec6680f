package com.velrivia.up.cplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppConstants;
import app.core.HttpJsonClient;
import app.sync.OfflineDataImporter;

/** Issue #9: the district's registered user mobiles (Add_User) online, offline and with offline rows pending. */
@RunWith(RobolectricTestRunner.class)
public class AddUserTest extends AppTestSupport {
    private Context context;

    @Before
    public void signInAndSync() {
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the screen sees these admin settings as soon as it
        // starts.
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("admin", true)
                .putString("usertype", "admin").putString("adminmobile", "9999900001")
                .putString("admindistrictid", "1").putString("district_name", "लखनऊ").commit();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("distid", "1"));
        JSONObject reply = new HttpJsonClient().requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", params);
        assertTrue(OfflineDataImporter.getInstance().importSyncResponse(null, context, reply));
    }

    @Test
    public void usersAreListedSearchedAddedAndDeletedOnline() {
        Add_User screen = open();
        // The first page arrives from the server asynchronously, so the list is polled until both
        // seed users show.
        waitUntil("first page read", () -> rows(screen).equals(List.of("8888800001", "8888800002")));
        // The query matches part of a mobile, here narrowing the list to one user; an empty query
        // brings every row back.
        search(screen, "0002");
        assertEquals(List.of("8888800002"), rows(screen));
        search(screen, "");

        Dialog add = openAddDialog(screen);
        type(add, R.id.etMobile1, "9000000001");
        // A 5-digit mobile in the second field must stop the apply with an error set on that
        // field.
        type(add, R.id.etMobile2, "12345");
        add.findViewById(R.id.btn_apply).performClick();
        assertNotNull("a 5-digit mobile is refused", ((EditText) add.findViewById(R.id.etMobile2)).getError());
        // An already registered mobile is reported in a toast naming it, while the other field's
        // new mobile is still added.
        type(add, R.id.etMobile2, "8888800001");
        add.findViewById(R.id.btn_apply).performClick();
        waitUntil("user added", () -> rows(screen).equals(List.of("8888800001", "8888800002", "9000000001")));
        assertTrue(toasted("8888800001\nयह संख्या पहले से मौजूद है"));
        assertTrue(toasted("यूजर ऐड कर दिया गया हे"));
        assertEquals(List.of("8888800001", "8888800002", "9000000001"), standInUsers());

        // An online delete removes the user on the server and locally; the remaining local rows
        // have IsSync and IsDeleted both 0.
        deleteRow(screen, "8888800002");
        waitUntil("user deleted", () -> rows(screen).equals(List.of("8888800001", "9000000001")));
        assertEquals(List.of("8888800001", "9000000001"), standInUsers());
        assertEquals(List.of("8888800001|0|0", "9000000001|0|0"), local());
    }

    @Test
    public void offlineUsersComeFromTheTableAndAreUploadedBeforeTheNextRefreshOrAdd() {
        // Offline, the list is read from the adduser table instead of the server.
        setOnline(false);
        Add_User screen = open();
        assertEquals(List.of("8888800001", "8888800002"), rows(screen));
        addMobile(screen, "9000000001");
        deleteRow(screen, "8888800002");
        assertEquals(List.of("8888800001", "9000000001"), rows(screen));
        search(screen, "9000");
        assertEquals(List.of("9000000001"), rows(screen));
        // Offline changes stay pending in the table: the added mobile has IsSync 1, and the
        // deleted one is kept with IsSync 1 and IsDeleted 1 even though the list hides it.
        assertEquals(List.of("8888800001|0|0", "8888800002|1|1", "9000000001|1|0"), local());

        setOnline(true);
        // Reopening online uploads the pending rows before reading the list, so the deleted user
        // is gone on both sides and every local row ends as 0|0.
        Add_User reopened = open();
        waitUntil("pending rows uploaded, then the list read",
                () -> rows(reopened).equals(List.of("8888800001", "9000000001")) && local().equals(List.of("8888800001|0|0", "9000000001|0|0")));
        assertEquals(List.of("8888800001", "9000000001"), standInUsers());

        setOnline(false);
        // 9000000002 is stored as pending while offline; the online add of 9000000003 must upload
        // it first, which is why it lists ahead of 9000000003.
        addMobile(reopened, "9000000002");
        setOnline(true);
        addMobile(reopened, "9000000003");
        waitUntil("pending row uploaded, then the user added",
                () -> rows(reopened).equals(List.of("8888800001", "9000000001", "9000000002", "9000000003")));
        assertEquals(List.of("8888800001", "9000000001", "9000000002", "9000000003"), standInUsers());
    }

    @Test
    public void scrollingToTheEndOfAFullPageReadsTheNextPage() throws JSONException {
        // 49 extra users plus the 2 seed ones make 51, one more than a page of 50.
        addUsersOnServer(49);
        Add_User screen = open();
        RecyclerView list = screen.findViewById(R.id.recycleview);
        waitUntil("first page of 50", () -> list.getAdapter().getItemCount() == 50);
        laidOut(screen);
        list.scrollToPosition(49);
        waitUntil("second page appended", () -> list.getAdapter().getItemCount() == 51);
        // The single row on page 2 is the last extra user: 9000000010 + 48 = 9000000058.
        assertEquals(List.of("9000000058"), rows(screen).subList(rows(screen).size() - 1, rows(screen).size()));
    }

    @Test
    public void anEmptyNextPageEndsThePaging() throws JSONException {
        // 48 extra users plus the 2 seed ones fill page 1 exactly, so page 2 comes back empty.
        addUsersOnServer(48);
        Add_User screen = open();
        RecyclerView list = screen.findViewById(R.id.recycleview);
        waitUntil("one full page of 50", () -> list.getAdapter().getItemCount() == 50);
        laidOut(screen);
        list.scrollToPosition(49);
        waitUntil("page 2 read, empty", () -> stub.queries.contains("readUser.php?page=2&limit=50&district_id=1") && !screen.isLoading);
        // After an empty page, scrolling away and back to the end must not read again; page 3 is
        // never requested.
        list.scrollToPosition(0);
        laidOut(screen);
        list.scrollToPosition(49);
        waitUntil("no read running", () -> !screen.isLoading);
        assertFalse(stub.queries.contains("readUser.php?page=3&limit=50&district_id=1"));
    }

    // ---- helpers

    /** Registers mobiles 9000000010, 9000000011, ... of district 1 on the stand-in. */
    private static void addUsersOnServer(int count) throws JSONException {
        JSONArray more = new JSONArray();
        // Mobiles are 90000000 followed by i, so they stay ten digits only while i is two-digit,
        // that is for a count up to 90.
        for (int i = 10; i < 10 + count; i++) more.put(new JSONObject().put("mobile", "90000000" + i));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("jsonarray", more.toString()));
        params.add(new BasicNameValuePair("distid", "1"));
        new HttpJsonClient().requestJson(AppConstants.apiBase + "createuser.php", "POST", params);
    }

    /**
     * Each call builds a new Add_User through setup(), so its whole start-up path runs again,
     * including any upload and list read.
     */
    private Add_User open() {
        return Robolectric.buildActivity(Add_User.class, new Intent()).setup().get();
    }

    /**
     * performIdentifierAction selects the toolbar's add item as a tap would; once the looper has
     * run, the dialog it showed is the latest one.
     */
    private static Dialog openAddDialog(Add_User screen) {
        menu(screen).performIdentifierAction(R.id.add_user, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills only the first mobile field before applying.
     */
    private static void addMobile(Add_User screen, String mobile) {
        Dialog add = openAddDialog(screen);
        type(add, R.id.etMobile1, mobile);
        add.findViewById(R.id.btn_apply).performClick();
        idle();
    }

    /**
     * Only rows currently laid out can be found; the delete is confirmed with the alert's positive
     * button, and a mobile not shown fails the test with the rows that were shown.
     */
    private static void deleteRow(Add_User screen, String mobile) {
        RecyclerView list = laidOut(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (mobile.equals(((TextView) row.findViewById(R.id.s10_mobile)).getText().toString())) {
                row.findViewById(R.id.s10_delete).performClick();
                idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        fail("no row " + mobile + " in " + rows(screen));
    }

    private static void search(Add_User screen, String query) {
        Menu menu = menu(screen);
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(query, false);
        idle();
    }

    private static Menu menu(Add_User screen) {
        // Runs pending main-looper work before the toolbar's menu is read.
        idle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Reads the mobile text of each laid-out child in screen order, so only rows that fit the 1080
     * by 1920 window are listed.
     */
    private static List<String> rows(Add_User screen) {
        RecyclerView list = laidOut(screen);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.s10_mobile)).getText().toString());
        }
        return out;
    }

    private static RecyclerView laidOut(Add_User screen) {
        idle();
        RecyclerView list = screen.findViewById(R.id.recycleview);
        // A layout pass is forced when the adapter's count differs from the children shown, for
        // example after a new page adds rows the RecyclerView has not bound yet.
        if (list.getAdapter() != null && list.getAdapter().getItemCount() != list.getChildCount()) {
            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        return list;
    }

    /** The district's users as the stand-in lists them (readUser.php). */
    private List<String> standInUsers() {
        // Only page 1 with a limit of 50 is read, so at most 50 users come back.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("limit", "50"));
        params.add(new BasicNameValuePair("district_id", "1"));
        List<String> out = new ArrayList<>();
        try {
            JSONArray records = new HttpJsonClient().requestJson(AppConstants.apiBase + "readUser.php", "GET", params).getJSONArray("records");
            for (int i = 0; i < records.length(); i++) out.add(records.getJSONObject(i).getString("mobile"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** "mobile|IsSync|IsDeleted" of every adduser row, sorted. */
    private List<String> local() {
        List<String> out = new ArrayList<>();
        // The query is given an empty selection, and the rows it returns include those marked
        // deleted, which the offline test relies on.
        try (Cursor cursor = new app.data.DatabaseHelper(context).query("adduser", "")) {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(cursor.getColumnIndexOrThrow("userMobileNo")) + "|" + cursor.getString(cursor.getColumnIndexOrThrow("IsSync"))
                        + "|" + cursor.getString(cursor.getColumnIndexOrThrow("IsDeleted")));
            }
        }
        // A natural-order sort makes the comparison independent of the table's row order.
        out.sort(null);
        return out;
    }
}
