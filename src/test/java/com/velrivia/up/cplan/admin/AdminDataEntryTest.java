/*
 * Drives the admin add and delete screens for stations, chowkis, villages and C-plan members under
 * Robolectric. Each result is checked three ways: local table rows read through DatabaseHelper,
 * the district tree returned by syncWithAdmin.php, and the messages the SyncStatusHolder listener
 * copies into homeSignals. Setup writes admin prefs for district 1, pins ANDROID_ID, imports that
 * endpoint's reply into the local tables and then registers the listener; teardown removes it.
 * Tests click views, type into dialog fields and tap RecyclerView rows. setOnline decides whether
 * changes go straight to the server or stay as pending rows (IsSync 1) until the next online add
 * or delete uploads them first.
 */
package com.velrivia.up.cplan.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import org.junit.After;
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
import app.sync.SyncStatusHolder;

/**
 * Issue #9: the admin data entry screens (stations, chowkis, villages, C-plan members) online, offline and with
 * offline rows pending, checked in the local tables, the stand-in's data and the signals to the admin home.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminDataEntryTest extends AppTestSupport {
    private Context context;
    /** What the admin home would hear through SyncStatusHolder. */
    private final List<String> homeSignals = new ArrayList<>();

    /**
     * The listener is registered only after the import, so homeSignals holds just the messages
     * produced by the test's own actions and none from seeding.
     */
    @Before
    public void signInAndSync() {
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the admin flag and district id 1 are stored before any
        // screen or importer reads "MyPref".
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("admin", true)
                .putString("usertype", "admin").putString("adminmobile", "9999900001")
                .putString("admindistrictid", "1").putString("district_name", "लखनऊ").commit();
        // a device has an ANDROID_ID (16 hex digits); offline rows get ids made from it
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The importer gets the endpoint's own reply for distid 1, so the local tables start equal
        // to the server tree. A false result fails every test here before it starts.
        assertTrue(OfflineDataImporter.getInstance().importSyncResponse(null, context, standIn()));
        // The message is read when the callback fires, so each entry is whatever the holder
        // carries at that moment, such as "policestation", "chowki" or "village".
        SyncStatusHolder.getInstance().setListener(() -> homeSignals.add(SyncStatusHolder.getInstance().getMessage()));
    }

    @After
    public void forgetHome() {
        // SyncStatusHolder is reached through getInstance(), so a listener left in place would
        // keep adding to this test instance's list during later tests.
        SyncStatusHolder.getInstance().setListener(null);
    }

    // ---- stations

    @Test
    public void stationsAreAddedSearchedAndDeletedOnline() {
        AddPoliceStation screen = open(AddPoliceStation.class, new Intent());
        click(screen, R.id.add_police_station);
        Dialog add = latestDialog();
        type(add, R.id.add_district_ev, "आलमबाग");
        type(add, R.id.add_district_number, "12345");
        click(add, R.id.ok);
        // "12345" has five digits. The number field gets an error and the dialog stays open, which
        // is why the same dialog is typed into again below.
        assertNotNull("a 5-digit number is refused", ((EditText) add.findViewById(R.id.add_district_number)).getError());
        type(add, R.id.add_district_number, "0522244556");
        click(add, R.id.ok);
        // The 10-digit number is accepted, the entry dialog closes, and a second dialog appears
        // whose OK confirms the add.
        assertFalse(add.isShowing());
        click(latestDialog(), R.id.ok);
        // local() rows read "name|IsSync|IsDeleted", so "|0|0" means uploaded and not deleted.
        waitUntil("station added", () -> local("policestation", "police_station_name").contains("आलमबाग|0|0"));
        assertTrue(standInTree().contains("S आलमबाग 0522244556"));

        // An empty number is allowed (the offline test stores आलमबाग with one), so this add
        // reaches the duplicate check on the name.
        addStation(screen, "हजरतगंज", "");
        waitUntil("duplicate answered", () -> toasted("हजरतगंज यह थाना पहले से मौजूद है"));

        click(screen, R.id.delete_police_station);
        // The delete picker lists the station names in sorted order, including the station added
        // above.
        assertEquals(List.of("आलमबाग", "गोमती नगर", "हजरतगंज"), rows(latestDialog()));
        search(latestDialog(), "आलम");
        assertEquals(List.of("आलमबाग"), rows(latestDialog()));
        tapRow(latestDialog(), "आलमबाग");
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("station deleted", () -> !local("policestation", "police_station_name").contains("आलमबाग|0|0"));
        // stations() keeps only the sorted "S " lines. A station with an empty number ends in a
        // space, as in "S गोमती नगर ".
        assertEquals(List.of("S गोमती नगर ", "S हजरतगंज 05222612345"), stations(standInTree()));
        // Only one entry, although a station was also added: in these tests the listener is
        // expected to fire once per delete.
        assertEquals(List.of("policestation"), homeSignals);
    }

    /**
     * Offline, adds and deletes stay as pending rows, and the first online add uploads them before
     * doing its own work.
     */
    @Test
    public void stationsMadeOfflineAreUploadedBeforeTheNextAdd() {
        setOnline(false);
        AddPoliceStation screen = open(AddPoliceStation.class, new Intent());
        addStation(screen, "आलमबाग", "");
        addStation(screen, "हजरतगंज", "");
        // Offline, the duplicate is found against the local table, which still holds the imported
        // हजरतगंज.
        assertTrue(toasted("हजरतगंज यह थाना पहले से मौजूद है"));
        deleteRow(screen, R.id.delete_police_station, "गोमती नगर");
        // Worked trace: आलमबाग added offline is "1|0". गोमती नगर deleted offline stays in the
        // table as "1|1". हजरतगंज, untouched, stays "0|0".
        assertEquals(List.of("आलमबाग|1|0", "गोमती नगर|1|1", "हजरतगंज|0|0"), local("policestation", "police_station_name"));
        // The offline delete still signals the home, even though nothing reached the server.
        assertEquals(List.of("policestation"), homeSignals);

        setOnline(true);
        addStation(screen, "चिनहट", "05222800000");
        // After the online add, आलमबाग is uploaded ("0|0"), the pending-deleted गोमती नगर is gone
        // from the table, and चिनहट is added.
        waitUntil("pending rows synced, then the station added",
                () -> local("policestation", "police_station_name").equals(List.of("आलमबाग|0|0", "चिनहट|0|0", "हजरतगंज|0|0")));
        assertEquals(List.of("S आलमबाग ", "S चिनहट 05222800000", "S हजरतगंज 05222612345"), stations(standInTree()));
    }

    // ---- chowkis and villages

    @Test
    public void chowkisAndVillagesAreAddedAndTheConfirmedOneDeletedOnline() {
        // The chowki screen needs a station id and name; 11 is हजरतगंज in the imported data.
        Add_Chowki chowkis = open(Add_Chowki.class, new Intent().putExtra("PoliceStationId", "11").putExtra("PoliceStationName", "हजरतगंज"));
        assertEmptyEntryExplained(chowkis, R.id.add_chowki);
        // Two comma-separated names in one entry. बंथरा is new, but नरही already exists under
        // station 11, so only बंथरा is stored and नरही is reported.
        addNames(chowkis, R.id.add_chowki, "बंथरा, नरही");
        waitUntil("chowki added", () -> local("chowki", "chowki_name").contains("बंथरा|0|0"));
        // Toast text must match exactly, and the duplicate toasts are spaced differently online
        // and offline (compare the offline test).
        assertTrue(toasted("नरही \n यह चौकी/हल्का पहले से मौजूद है"));
        assertTrue(standInTree().contains("C बंथरा"));
        click(chowkis, R.id.delete_chowki);
        search(latestDialog(), "बंथ");
        tapRow(latestDialog(), "बंथरा");
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // local() reads every chowki, including विभूति खंड of station 12. The online delete
        // removes the बंथरा row outright instead of marking it.
        waitUntil("chowki deleted", () -> local("chowki", "chowki_name").equals(List.of("नरही|0|0", "विभूति खंड|0|0")));
        assertFalse(standInTree().contains("C बंथरा"));

        // Without chowki or station extras the village screen finishes during setup.
        assertTrue("no chowki or station: closes", open(Add_Village.class, new Intent()).isFinishing());
        // Chowki 21 is नरही, so the delete list shows its villages.
        Add_Village villages = open(Add_Village.class, new Intent().putExtra("ChowkiId", "21").putExtra("ChowkiName", "नरही"));
        assertEmptyEntryExplained(villages, R.id.add_village);
        addNames(villages, R.id.add_village, "काकोरी, रामपुर");
        waitUntil("village added", () -> local("village", "village_name").contains("काकोरी|0|0"));
        assertTrue(toasted("रामपुर \n यह ग्राम/मोहल्ला पहले से मौजूद है"));
        click(villages, R.id.delete_village);
        // The new काकोरी appears beside the two imported villages of नरही, sorted.
        assertEquals(List.of("काकोरी", "रामपुर", "सीतापुर खुर्द"), rows(latestDialog()));
        search(latestDialog(), "सीता");
        tapRow(latestDialog(), "सीतापुर खुर्द");
        AlertDialog confirm = (AlertDialog) latestDialog();
        // The confirmation names the village being deleted at the start of its message.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("सीतापुर खुर्द"));
        clickButton(confirm, DialogInterface.BUTTON_POSITIVE);
        // The local row is left marked "1|1" while the server tree, checked below, no longer lists
        // the village.
        waitUntil("village deleted", () -> local("village", "village_name").contains("सीतापुर खुर्द|1|1"));
        List<String> tree = standInTree();
        assertFalse(tree.contains("V सीतापुर खुर्द"));
        assertTrue(tree.contains("V रामपुर") && tree.contains("V काकोरी"));
        assertEquals(List.of("chowki", "village"), homeSignals);
    }

    /**
     * Covers pending rows from two screens, a chowki-scoped village screen, a pending delete, and
     * a sync the server refuses.
     */
    @Test
    public void chowkisAndVillagesMadeOfflineAreUploadedBeforeTheNextAdd() {
        setOnline(false);
        Add_Chowki chowkis = open(Add_Chowki.class, new Intent().putExtra("PoliceStationId", "12").putExtra("PoliceStationName", "गोमती नगर"));
        addNames(chowkis, R.id.add_chowki, "मटियारी, विभूति खंड");
        // विभूति खंड already belongs to station 12, so it is reported and not added again.
        assertTrue(toasted("विभूति खंड\nयह चौकी/हल्का पहले से मौजूद है"));
        deleteRow(chowkis, R.id.delete_chowki, "विभूति खंड");
        // मटियारी is a pending add ("1|0"), विभूति खंड a pending delete ("1|1"), and नरही of
        // station 11 is untouched.
        assertEquals(List.of("नरही|0|0", "मटियारी|1|0", "विभूति खंड|1|1"), local("chowki", "chowki_name"));

        // Opened with station extras only, so the villages entered here hang under the station
        // without a chowki.
        Add_Village villages = open(Add_Village.class, new Intent().putExtra("PoliceStationId", "12").putExtra("PoliceStationName", "गोमती नगर"));
        addNames(villages, R.id.add_village, "जुग्गौर, तेलीबाग, अर्जुनगंज, मल्हौर");
        assertTrue(toasted("मल्हौर\n यह गाँव/मोहल्ला पहले से मौजूद है"));
        deleteRow(villages, R.id.delete_village, "मल्हौर");
        // containsAll is used because the table also holds villages of other stations and chowkis.
        assertTrue(local("village", "village_name").containsAll(List.of("जुग्गौर|1|0", "तेलीबाग|1|0", "अर्जुनगंज|1|0", "मल्हौर|1|1")));
        // The IsSync 1 rows are the three villages from the one entry plus the pending-deleted
        // मल्हौर. A count of 4 distinct ids shows that rows made in one entry do not share an id.
        assertEquals("one entry's rows get distinct ids", 4, column("village", "id", "IsSync = 1").stream().distinct().count());
        // A second village screen, opened through chowki 21, also adds offline. Its village is
        // checked after the sync for the station it inherits.
        addNames(open(Add_Village.class, new Intent().putExtra("ChowkiId", "21").putExtra("ChowkiName", "नरही")), R.id.add_village, "बंथरा गाँव");
        assertEquals(List.of("chowki", "village"), homeSignals);

        setOnline(true);
        // The first online add, on the still-open village screen, uploads everything pending from
        // both screens before adding अमौसी.
        addNames(villages, R.id.add_village, "अमौसी");
        waitUntil("pending rows synced, then the village added", () -> local("village", "village_name").contains("अमौसी|0|0"));
        List<String> tree = standInTree();
        assertTrue(tree.containsAll(List.of("C मटियारी", "V जुग्गौर", "V तेलीबाग", "V अर्जुनगंज", "V अमौसी", "V बंथरा गाँव")));
        // Chowki 21 sits under station 11, so the village added through it carries
        // police_station_id 11.
        assertTrue("a chowki's village keeps its station", column("village", "village_name", "police_station_id = '11'").contains("बंथरा गाँव"));
        assertFalse(tree.contains("C विभूति खंड") || tree.contains("V मल्हौर"));
        // isSynced() is checked only after every pending row from this test has gone up.
        assertTrue(new app.data.DatabaseHelper(context).isSynced());

        setOnline(false);
        deleteRow(chowkis, R.id.delete_chowki, "मटियारी");
        setOnline(true);
        addNames(chowkis, R.id.add_chowki, "चिनहट चौकी");
        // The pending delete of मटियारी is uploaded before the add. विभूति खंड, deleted in the
        // earlier sync, is also gone, which leaves two rows.
        waitUntil("pending delete synced, then the chowki added", () -> local("chowki", "chowki_name").equals(List.of("चिनहट चौकी|0|0", "नरही|0|0")));
        tree = standInTree();
        assertTrue(tree.contains("C चिनहट चौकी"));
        assertFalse(tree.contains("C मटियारी"));

        // a sync the server refuses: nothing is added, the user is asked to retry
        setOnline(false);
        deleteRow(chowkis, R.id.delete_chowki, "चिनहट चौकी");
        setOnline(true);
        // The district id changes only in prefs. It stays 9 for the rest of this test, and that
        // makes the next sync fail.
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("admindistrictid", "9").commit();
        addNames(chowkis, R.id.add_chowki, "बख्शी का तालाब");
        waitUntil("retry asked", () -> toasted("कृपया पुन: प्रयास करें"));
        // Nothing changed locally: the pending delete keeps "1|1" and बख्शी का तालाब was not
        // stored.
        assertEquals(List.of("चिनहट चौकी|1|1", "नरही|0|0"), local("chowki", "chowki_name"));
        assertFalse(standInTree().contains("C बख्शी का तालाब"));
    }

    // ---- C-plan members

    @Test
    public void membersAreListedSearchedAddedCalledAndRemovedOnline() {
        // Village 31 is रामपुर, whose two imported members make up the first list.
        Cplan_Person_Admin screen = open(Cplan_Person_Admin.class, new Intent().putExtra("VillageID", "31").putExtra("VillageName", "रामपुर"));
        assertEquals(List.of("मोहन लाल", "सुरेश यादव"), memberRows(screen));
        // The search box is the action view of the toolbar's action_search item.
        SearchView searchView = (SearchView) menu(screen).findItem(R.id.action_search).getActionView();
        // setQuery with submit false filters while the text changes, without pressing search.
        searchView.setQuery("सुरेश", false);
        assertEquals(List.of("सुरेश यादव"), memberRows(screen));
        // The filter is cleared so the rows read after the add show the whole village.
        searchView.setQuery("", false);

        menu(screen).performIdentifierAction(R.id.add_user, 0);
        Dialog add = latestDialog();
        type(add, R.id.add_name_ev10, "कमला देवी");
        type(add, R.id.add_padName_ev10, "आशा");
        // "94150" is five digits. The field gets an error and the dialog stays open for a second
        // try.
        type(add, R.id.add_mobilet_ev10, "94150");
        click(add, R.id.okSubmit);
        assertNotNull("a short mobile is refused", ((EditText) add.findViewById(R.id.add_mobilet_ev10)).getError());
        type(add, R.id.add_mobilet_ev10, "9415000009");
        ((CheckBox) add.findViewById(R.id.CheckBox)).setChecked(true);
        click(add, R.id.okSubmit);
        waitUntil("member added", () -> memberRows(screen).contains("कमला देवी"));
        // members() rows read "name|IsSync|IsDeleted|isPolice". The ticked CheckBox stored
        // isPolice 1 for कमला देवी.
        assertEquals(List.of("कमला देवी|0|0|1", "मोहन लाल|0|0|0", "सुरेश यादव|0|0|1"), members());
        assertTrue(standInTree().contains("P कमला देवी आशा 9415000009 1"));

        clickInRow(screen, "मोहन लाल", R.id.s10_Call);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // The call button opens the dialer (ACTION_DIAL) with the member's mobile and does not
        // place the call itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9415000001", dial.getDataString());

        clickInRow(screen, "मोहन लाल", R.id.s10_delete);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("member removed", () -> !memberRows(screen).contains("मोहन लाल"));
        assertEquals(List.of("कमला देवी|0|0|1", "सुरेश यादव|0|0|1"), members());
        assertFalse(standInTree().contains("P मोहन लाल प्रधान 9415000001 0"));
    }

    /**
     * Offline adds and removals stay pending, and the next online removal uploads them before
     * asking for confirmation.
     */
    @Test
    public void membersMadeOfflineKeepThePoliceFlagAndAreUploadedBeforeTheNextRemoval() {
        setOnline(false);
        Cplan_Person_Admin screen = open(Cplan_Person_Admin.class, new Intent().putExtra("VillageID", "31").putExtra("VillageName", "रामपुर"));
        menu(screen).performIdentifierAction(R.id.add_user, 0);
        Dialog add = latestDialog();
        type(add, R.id.add_name_ev10, "कमला देवी");
        type(add, R.id.add_padName_ev10, "आशा");
        type(add, R.id.add_mobilet_ev10, "9415000009");
        ((CheckBox) add.findViewById(R.id.CheckBox)).setChecked(true);
        click(add, R.id.okSubmit);
        clickInRow(screen, "मोहन लाल", R.id.s10_delete);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The offline removal hides मोहन लाल from the list, though its row stays in the table as
        // "1|1|0".
        assertEquals(List.of("कमला देवी", "सुरेश यादव"), memberRows(screen));
        // The pending add keeps isPolice 1, taken from the CheckBox.
        assertEquals(List.of("कमला देवी|1|0|1", "मोहन लाल|1|1|0", "सुरेश यादव|0|0|1"), members());

        setOnline(true);
        clickInRow(screen, "सुरेश यादव", R.id.s10_delete);
        // The wait needs both a showing confirmation and the uploaded rows, because the removal is
        // asked only after the pending rows are synced.
        waitUntil("pending rows synced, then the removal asked", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && members().equals(List.of("कमला देवी|0|0|1", "सुरेश यादव|0|0|1")));
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("member removed", () -> memberRows(screen).equals(List.of("कमला देवी")));
        List<String> tree = standInTree();
        assertTrue(tree.contains("P कमला देवी आशा 9415000009 1"));
        assertFalse(tree.contains("P मोहन लाल प्रधान 9415000001 0") || tree.contains("P सुरेश यादव चौकीदार 9415000002 1"));
    }

    // ---- helpers

    private void addStation(AddPoliceStation screen, String name, String number) {
        // Two OK clicks: the entry dialog's, then the confirmation dialog's that follows it.
        click(screen, R.id.add_police_station);
        Dialog add = latestDialog();
        type(add, R.id.add_district_ev, name);
        type(add, R.id.add_district_number, number);
        click(add, R.id.ok);
        click(latestDialog(), R.id.ok);
    }

    /** Confirms the screen's add dialog empty: it stays open and says why. */
    private static void assertEmptyEntryExplained(Activity screen, int addButton) {
        click(screen, addButton);
        Dialog add = latestDialog();
        // OK is pressed with every field left empty.
        click(add, R.id.ok);
        TextView error = add.findViewById(R.id.error);
        assertTrue(add.isShowing() && error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        // Dismissed so the screen is back to normal before the caller opens its next dialog.
        add.dismiss();
    }

    /** Types comma-separated names into the screen's add dialog and confirms them. */
    private static void addNames(Activity screen, int addButton, String names) {
        click(screen, addButton);
        Dialog add = latestDialog();
        type(add, R.id.add_district_ev, names);
        click(add, R.id.ok);
        // This second OK belongs to the confirmation dialog that the entry's OK opens.
        click(latestDialog(), R.id.ok);
    }

    /**
     * Opens the screen's delete list, taps the named row and accepts the confirmation that the tap
     * brings up.
     */
    private static void deleteRow(Activity screen, int deleteButton, String row) {
        click(screen, deleteButton);
        tapRow(latestDialog(), row);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Posts distid 1 to syncWithAdmin.php. The reply seeds the local tables in setup and is
     * fetched again whenever the server's current tree is needed.
     */
    private JSONObject standIn() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("distid", "1"));
        return new HttpJsonClient().requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", params);
    }

    /** The stand-in's district tree: "S name number", "C name", "V name", "P name padname mobile isPolice". */
    private List<String> standInTree() {
        List<String> out = new ArrayList<>();
        try {
            JSONArray stations = standIn().getJSONArray("Police_stations");
            for (int s = 0; s < stations.length(); s++) {
                JSONObject station = stations.getJSONObject(s);
                out.add("S " + station.getString("police_station_name") + " " + station.getString("police_station_number"));
                // Station-level villages go first, then each chowki's villages, so a station's V
                // and P lines follow all of its C lines.
                List<JSONArray> villageLists = new ArrayList<>();
                villageLists.add(station.getJSONArray("Villages_without_chowkies"));
                JSONArray chowkis = station.getJSONArray("Chokies");
                for (int c = 0; c < chowkis.length(); c++) {
                    out.add("C " + chowkis.getJSONObject(c).getString("chowki_name"));
                    villageLists.add(chowkis.getJSONObject(c).getJSONArray("villages"));
                }
                for (JSONArray villages : villageLists) {
                    for (int v = 0; v < villages.length(); v++) {
                        out.add("V " + villages.getJSONObject(v).getString("village_name"));
                        JSONArray persons = villages.getJSONObject(v).getJSONArray("Users");
                        for (int p = 0; p < persons.length(); p++) {
                            JSONObject person = persons.getJSONObject(p);
                            out.add("P " + person.getString("name") + " " + person.getString("padname") + " "
                                    + person.getString("mobile") + " " + person.getString("isPolice"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A missing key throws JSONException, which is rethrown as AssertionError so the test
            // fails with the cause.
            throw new AssertionError(e);
        }
        return out;
    }

    private static List<String> stations(List<String> tree) {
        List<String> out = new ArrayList<>();
        for (String item : tree) if (item.startsWith("S ")) out.add(item);
        // Sorting with null uses natural order, so the server's station order does not matter.
        out.sort(null);
        return out;
    }

    /** "name|IsSync|IsDeleted" of every row of the table, sorted. */
    private List<String> local(String table, String nameColumn) {
        List<String> out = new ArrayList<>();
        try (Cursor cursor = new app.data.DatabaseHelper(context).query(table, "")) {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(cursor.getColumnIndexOrThrow(nameColumn)) + "|" + cursor.getString(cursor.getColumnIndexOrThrow("IsSync"))
                        + "|" + cursor.getString(cursor.getColumnIndexOrThrow("IsDeleted")));
            }
        }
        // Sorted so assertions do not depend on the order the database returns rows.
        out.sort(null);
        return out;
    }

    /** One column of the table's rows that match the condition. */
    private List<String> column(String table, String column, String where) {
        List<String> out = new ArrayList<>();
        // The condition goes straight to DatabaseHelper.query, for example "IsSync = 1".
        try (Cursor cursor = new app.data.DatabaseHelper(context).query(table, where)) {
            while (cursor.moveToNext()) out.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        return out;
    }

    /** The members of village 31: "name|IsSync|IsDeleted|isPolice". */
    private List<String> members() {
        List<String> out = new ArrayList<>();
        try (Cursor cursor = new app.data.DatabaseHelper(context).query("CPlanperson", "village_id = '31'")) {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(cursor.getColumnIndexOrThrow("person_name")) + "|" + cursor.getString(cursor.getColumnIndexOrThrow("IsSync"))
                        + "|" + cursor.getString(cursor.getColumnIndexOrThrow("IsDeleted")) + "|" + cursor.getString(cursor.getColumnIndexOrThrow("isPolice")));
            }
        }
        out.sort(null);
        return out;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Menu menu(Activity activity) {
        idle();
        // These screens expose their menu through the appcompat action bar's toolbar.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static Dialog latestDialog() {
        // Idling first lets queued main-looper work create its dialog before the latest one is
        // read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Activity activity, int id) {
        // Idling after each click lets the click's posted work, such as opening a dialog, run
        // before the next step.
        activity.findViewById(id).performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Opens the list's search box and types into it. */
    private static void search(Dialog list, String text) {
        // The search field stays hidden until clickShowSearch is pressed. Idling after typing lets
        // the filter update the list.
        click(list, R.id.clickShowSearch);
        type(list, R.id.edt_search_text, text);
        idle();
    }

    private static List<String> rows(Dialog dialog) {
        return firstTexts(laidOut(dialog.getWindow().getDecorView(), R.id.recycler_view));
    }

    private static List<String> memberRows(Activity screen) {
        return firstTexts(laidOut(screen.getWindow().getDecorView(), R.id.recycler_view));
    }

    private static List<String> firstTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A list that is not VISIBLE counts as having no rows.
        if (list.getVisibility() != View.VISIBLE) return out;
        // A row's first text is the first visible, non-empty TextView in depth-first order. A row
        // with none would throw IndexOutOfBoundsException.
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)).get(0));
        return out;
    }

    private static void tapRow(Dialog dialog, String name) {
        RecyclerView list = laidOut(dialog.getWindow().getDecorView(), R.id.recycler_view);
        View row = row(list, name);
        // The touch lands at the row's centre in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN/UP pair sent to the list reaches touch listeners on the RecyclerView as well as
        // the row, which performClick on the row would bypass.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void clickInRow(Activity screen, String name, int id) {
        row(laidOut(screen.getWindow().getDecorView(), R.id.recycler_view), name).findViewById(id).performClick();
        idle();
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        // fail throws AssertionError, so the null return is never reached.
        fail("no row " + name + " in " + firstTexts(list));
        return null;
    }

    private static RecyclerView laidOut(View root, int listId) {
        idle();
        RecyclerView list = root.findViewById(listId);
        // A layout pass runs when shown rows differ from adapter items, either not yet laid out or
        // after a filter. It measures 1080 px wide and at most 1920 px high.
        if (list.getAdapter() != null && list.getAdapter().getItemCount() != list.getChildCount()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
        }
        return list;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // EditTexts are TextViews too, so visible typed text also counts as a row text.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
