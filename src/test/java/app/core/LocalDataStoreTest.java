/*
 * Round-trips each model type through LocalDataStore's save and read methods against the SQLite
 * tables of DatabaseHelper. The tests check how each isSync string maps to that model's own flags.
 * They also check that user sync adds each mobile only once and that village parsing drops a row
 * lacking the location fields.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.data.DatabaseHelper;
import app.model.Chowki;
import app.model.Person;
import app.model.PoliceStation;
import app.model.User;
import app.model.Village;
import app.sync.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalDataStore store = new LocalDataStore(context);
    /**
     * A second helper over the same application context reads the tables the store writes.
     */
    private final DatabaseHelper database = new DatabaseHelper(context);

    private Cursor only(String table) {
        // Each check expects exactly one row, so every table must start empty and receive one
        // save.
        Cursor cursor = database.query(table, "");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void savesAndReadsBackEachTable() {
        PoliceStation station = new PoliceStation();
        station.setId("s1");
        station.setPoliceStationName("हजरतगंज");
        station.setPoliceStationNumber("0522123456");
        station.setDistrictId("1");
        station.setDistrictName("लखनऊ");
        station.setIsSync("true");
        store.savePoliceStation(station);
        PoliceStation stationRead = store.readPoliceStation(only("policestation"));
        assertEquals("हजरतगंज", stationRead.getPoliceStationName());
        assertEquals("0522123456", stationRead.getPoliceStationNumber());
        // For a police station, isSync "true" reads back as created offline, meaning pending
        // upload.
        assertTrue("pending upload", stationRead.isCreatedOffline());
        assertFalse(stationRead.isDeleted());
        // Clearing and re-saving the read-back object checks that the pending flag survives a
        // second save.
        database.clearTable("policestation");
        store.savePoliceStation(stationRead);
        assertTrue("still pending after a re-save", store.readPoliceStation(only("policestation")).isCreatedOffline());

        Chowki chowki = new Chowki();
        chowki.setId("c1");
        chowki.setName("नरही");
        chowki.setPoliceStationId("s1");
        chowki.setPoliceStationName("हजरतगंज");
        chowki.setIsSync("false");
        chowki.setDeleted(true);
        store.saveChowki(chowki);
        Chowki chowkiRead = store.readChowki(only("chowki"));
        assertEquals("नरही", chowkiRead.getName());
        assertEquals("s1", chowkiRead.getPoliceStationId());
        // A chowki with isSync "false" reads back as not new, and its deleted flag is kept.
        assertFalse(chowkiRead.isNew());
        assertTrue(chowkiRead.isDeleted());

        Village village = new Village();
        village.setId("v1");
        village.setName("रामपुर");
        village.setChowkiId("c1");
        village.setChowkiName("नरही");
        village.setPoliceStationId("s1");
        village.setPoliceStationName("हजरतगंज");
        village.setIsSync("true");
        store.saveVillage(village);
        Village villageRead = store.readVillage(only("village"));
        assertEquals("रामपुर", villageRead.getName());
        assertEquals("c1", villageRead.getChowkiId());
        // For a village, the same "true" reads back as synced; each model maps the string in its
        // own way.
        assertTrue(villageRead.isSynced());

        Person person = new Person();
        person.setId("p1");
        person.setName("मोहन");
        person.setPadName("प्रधान");
        person.setMobile("9415000001");
        person.setVillageId("v1");
        person.setIsFav("1");
        person.setIsPolice("true");
        person.setIsSync("false");
        store.savePerson(person);
        Person personRead = store.readPerson(only("CPlanperson"));
        assertEquals("प्रधान", personRead.getPadName());
        assertEquals("9415000001", personRead.getMobile());
        // isFav "1" and isPolice "true" both read back as true, and isSync "false" as false.
        assertTrue(personRead.isFav());
        assertTrue(personRead.isPolice());
        assertFalse(personRead.isSync());

        User user = new User();
        user.setDistrictId("1");
        user.setMobileNo("8888800001");
        user.setIsSync("true");
        store.saveUser(user);
        User userRead = store.readUser(only("adduser"));
        assertEquals("8888800001", userRead.getMobileNo());
        // For a user, isSync "true" reads back as pending sync.
        assertTrue(userRead.isPendingSync());
    }

    @Test
    public void syncUsersStoresEachNewMobileOnceAndParseVillagesKeepsOnlyDistrictRows() throws Exception {
        // syncUsers reads the admin's district from preferences, so it is set before the call.
        AppPreferences.getInstance(context).putString("admindistrictid", "1");
        JSONArray users = new JSONArray("[{\"mobile\":\"8888800001\"},{\"mobile\":\"8888800002\"}]");
        assertEquals(2, store.syncUsers(context, users).size());
        // The second call with the same two mobiles adds no rows, so the count stays at 2.
        store.syncUsers(context, users);
        assertEquals(2, database.getRowCount("adduser"));

        ArrayList<app.location.Village> villages = store.parseVillages(new JSONArray(
                "[{\"id\":\"31\",\"village_name\":\"रामपुर\",\"district_name\":\"लखनऊ\",\"chowki\":\"नरही\",\"police_station_number\":\"0522\"},"
                        + "{\"id\":\"99\",\"village_name\":\"बिना जनपद\"}]"));
        // Only the first entry survives; the one carrying just id and village_name is dropped.
        assertEquals(1, villages.size());
        assertEquals("रामपुर", villages.get(0).getVillageName());
        assertEquals("नरही", villages.get(0).getChowki());
    }
}
