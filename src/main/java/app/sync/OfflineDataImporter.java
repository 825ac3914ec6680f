/*
 * Moves the district's reference data between a server JSON response and the local database.
 * importSyncResponse empties five tables, then walks police stations down through chowkis,
 * villages and their users, plus villages listed directly under a station, saving each record with
 * its sync flag "false" and advancing an optional progress dialog; it then adds registered users
 * not yet stored. collectUnsyncedData goes the other way, gathering rows whose IsSync column is 1
 * from the same five tables into one JSON object. Both use the district id kept in AppPreferences
 * under "admindistrictid".
 */
package app.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.core.LocalDataStore;
import app.data.DatabaseHelper;
import app.model.Chowki;
import app.model.Person;
import app.model.PoliceStation;
import app.model.User;
import app.model.Village;

public class OfflineDataImporter {
    private static OfflineDataImporter instance = new OfflineDataImporter();

    private OfflineDataImporter() {

    }

    public static OfflineDataImporter getInstance() {
        if (instance == null) {
            instance = new OfflineDataImporter();
        }
        return instance;
    }

    /**
     * Configures the supplied progress dialog (if non-null) for incremental progress
     * updates.
     */
    private static void configureProgressDialog(ProgressDialog dialog) {
        if (dialog != null) {
            // A determinate horizontal bar, so the setMax and setProgress calls during the import
            // show a count rather than a spinner.
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
    }

    /**
     * Returns false when "success" is not "true" or on any exception, even mid-import (tables may
     * then be cleared), also when one is caught inside a chowki's or station's villages.
     */
    public boolean importSyncResponse(ProgressDialog progressDialog, Context context, JSONObject response) {
        try {
            // Read first: a missing count throws before anything is cleared, and the method
            // returns false.
            String totalStr = response.getString("S10person_count");
            // The cast needs an Activity; any other context throws here and is caught, so the
            // import goes on with the dialog left as it was. runOnUiThread runs the setup at once
            // when already on the UI thread, otherwise posts it.
            try {
                ((Activity) context).runOnUiThread(() -> configureProgressDialog(progressDialog));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A fresh store and helper per call: the store does the inserts, and the helper
                // clears, checks and queries tables.
                LocalDataStore store = new LocalDataStore(context);
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                try {
                    String success = response.getString("success");
                    // Only the exact text "true" proceeds; anything else returns false at the end
                    // of this block without touching the tables.
                    if (success.equals("true")) {
                        // All five tables are emptied before any record is read, so an error later
                        // in the import leaves them holding only what was saved up to that point.
                        databaseHelper.clearTable("adduser");
                        databaseHelper.clearTable("policestation");
                        databaseHelper.clearTable("chowki");
                        databaseHelper.clearTable("village");
                        databaseHelper.clearTable("CPlanperson");
                        // Counts persons from both the chowki path and the station-level village
                        // path, giving one running total for the progress bar.
                        int importedCount = 0;
                        // Turns false when a village block fails, and becomes the return value if
                        // the import otherwise finishes.
                        boolean complete = true;
                        // A missing, JSON-null or empty station list skips straight to the
                        // registered users.
                        if (response.has("Police_stations") && !response.isNull("Police_stations")) {
                            JSONArray policeStation = response.getJSONArray("Police_stations");
                            if (policeStation != null && policeStation.length() > 0) {
                                for (int ps = 0; ps < policeStation.length(); ps++) {
                                    JSONObject objPoliceStation = policeStation.getJSONObject(ps);
                                    // Saved before its chowkis and villages. A missing required
                                    // key here, or in a chowki below, is not caught by the village
                                    // blocks: it reaches the JSONException handler after the
                                    // success check, which ends the whole import with false.
                                    importPoliceStation(store, objPoliceStation);
                                    if (objPoliceStation.has("Chokies") && !objPoliceStation.isNull("Chokies")) {
                                        JSONArray chokies = objPoliceStation.getJSONArray("Chokies");
                                        if (chokies != null && chokies.length() > 0) {
                                            for (int c = 0; c < chokies.length(); c++) {
                                                JSONObject objChoki = chokies.getJSONObject(c);
                                                // Saved before its villages, so it stays stored when
                                                // a village under it fails.
                                                importChowki(store, objChoki);
                                                if (objChoki.has("villages") && !objChoki.isNull("villages")) {
                                                    // A JSON error inside one chowki's villages skips
                                                    // the rest of that chowki only; other chowkis
                                                    // continue, and the import reports failure.
                                                    try {
                                                        JSONArray villages = objChoki.getJSONArray("villages");
                                                        if (villages != null && villages.length() > 0) {
                                                            for (int vi = 0; vi < villages.length(); vi++) {
                                                                JSONObject objVillage = villages.getJSONObject(vi);
                                                                // Each village is saved before its users; a bad user
                                                                // record stops this chowki's later users and
                                                                // villages but keeps those already saved.
                                                                importVillage(store, objVillage);
                                                                if (objVillage.has("Users") && !objVillage.isNull("Users")) {
                                                                    JSONArray users = objVillage.getJSONArray("Users");
                                                                    if (users != null && users.length() > 0) {
                                                                        for (int u = 0; u < users.length(); u++) {
                                                                            JSONObject objPerson = users.getJSONObject(u);
                                                                            importPerson(store, objPerson);
                                                                            // Incremented only after a person is saved, so the
                                                                            // bar counts stored persons.
                                                                            importedCount++;
                                                                            if (progressDialog != null) {
                                                                                // Parsed on every person; a non-numeric count throws
                                                                                // NumberFormatException, caught by the outer
                                                                                // handler, which stops the import and returns false.
                                                                                progressDialog.setMax(Integer.parseInt(totalStr));
                                                                                // For example, with a total of 200, after the 50th
                                                                                // saved person the bar shows 50 of 200.
                                                                                progressDialog.setProgress(importedCount);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        complete = false;
                                                    }
                                                }
                                            }
                                        }
                                    }


                                    // Villages directly under a station are imported the same way;
                                    // an error here skips only this station's remaining villages,
                                    // and the import reports failure.
                                    if (objPoliceStation.has("Villages_without_chowkies") && !objPoliceStation.isNull("Villages_without_chowkies")) {
                                        try {
                                            JSONArray villageWithoutChoki = objPoliceStation.getJSONArray("Villages_without_chowkies");
                                            if (villageWithoutChoki != null && villageWithoutChoki.length() > 0) {
                                                for (int ch = 0; ch < villageWithoutChoki.length(); ch++) {
                                                    JSONObject objVillage = villageWithoutChoki.getJSONObject(ch);
                                                    // Saved the same way, but importVillage still
                                                    // requires chowki_id and chowki_name keys, so a
                                                    // station-level village lacking them throws and ends
                                                    // this station's village list.
                                                    importVillage(store, objVillage);
                                                    if (objVillage.has("Users") && !objVillage.isNull("Users")) {
                                                        JSONArray users = objVillage.getJSONArray("Users");
                                                        if (users != null && users.length() > 0) {
                                                            for (int u = 0; u < users.length(); u++) {
                                                                JSONObject objPerson = users.getJSONObject(u);
                                                                importPerson(store, objPerson);
                                                                importedCount++;
                                                                if (progressDialog != null) {
                                                                    // Same per-person progress update as in the chowki
                                                                    // path, sharing the one running count.
                                                                    progressDialog.setMax(Integer.parseInt(totalStr));
                                                                    progressDialog.setProgress(importedCount);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            complete = false;
                                        }
                                    }
                                }
                                // Asks the VM for a collection once after all stations; it is only
                                // a hint and may be ignored.
                                System.gc();
                            }
                        }
                        // Registered users are read even when the station list was missing or
                        // empty.
                        if (response.has("RegisterUsers") && !response.isNull("RegisterUsers")) {
                            JSONArray users = response.getJSONArray("RegisterUsers");

                            Gson gsonHelper = new Gson();
                            // The anonymous TypeToken subclass keeps the generic List<User> type,
                            // which Gson needs to build User elements instead of maps.
                            Type listType = new TypeToken<List<User>>() {
                            }.getType();
                            List<User> usersList = gsonHelper.fromJson(users.toString(), listType);
                            if (usersList != null && usersList.size() > 0) {
                                // Read once and stamped on every user; an unset id is an empty
                                // string, which then also goes into the lookup below.
                                String districtId = AppPreferences.getInstance(context).getString("admindistrictid");
                                for (User user : usersList) {
                                    user.setDistrictId(districtId);
                                    user.setIsSync("false");
                                    user.setChecked(false);
                                    // A user is inserted only when no adduser row has this
                                    // district, this mobile number and IsSync = 0. Both values
                                    // pass through sqlEscapeString, which quotes them and doubles
                                    // inner quotes, so they act as SQL string literals.
                                    if (databaseHelper.isRecordMissing("adduser", "districtid = " + DatabaseUtils.sqlEscapeString(districtId) + " and userMobileNo= " + DatabaseUtils.sqlEscapeString(String.valueOf(user.getMobileNo())) + " and IsSync = 0")) {
                                        store.saveUser(user);
                                    }
                                }
                            }
                        }
                        // True only when every village block finished without a JSON error.
                        return complete;
                    }
                    return false;
                } catch (JSONException e) {
                    // Reached for JSON errors outside the village blocks, such as a bad station,
                    // chowki or RegisterUsers entry; control then falls to the final return false.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Catches everything else after the count was read, such as a non-numeric count
                // during progress updates or a Gson or database error.
                e.printStackTrace();
            }
        } catch (Exception ex) {
            // Catches a missing S10person_count, which is read before anything else.
            ex.printStackTrace();
        }
        // Reached only after a caught exception: the import failed.
        return false;
    }

    /**
     * Returns a JSON object with up to five arrays keyed by table name; a table with no matching
     * rows adds no key at all rather than an empty array. A JSONException stops collection and
     * returns whatever was added so far.
     */
    public JSONObject collectUnsyncedData(Context context) {
        LocalDataStore store = new LocalDataStore(context);
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        JSONObject dataObj = new JSONObject();
        try {
            Cursor policeStationsCursor = databaseHelper.query("policestation", "districtid = " + DatabaseUtils.sqlEscapeString(AppPreferences.getInstance(context).getString("admindistrictid")) + " and IsSync = 1");
            if (policeStationsCursor != null) {
                if (policeStationsCursor.moveToFirst()) {
                    JSONArray policeStationArray = new JSONArray();
                    do {
                        PoliceStation station = store.readPoliceStation(policeStationsCursor);
                        // Each row becomes a model object, then Gson JSON, then a JSONObject, so
                        // the keys come from how Gson serializes the model, not from the cursor's
                        // columns.
                        JSONObject policeStationJSONObject = new JSONObject(new Gson().toJson(station));
                        policeStationArray.put(policeStationJSONObject);
                    } while (policeStationsCursor.moveToNext());
                    dataObj.put("policestation", policeStationArray);
                }
                policeStationsCursor.close();
            }


            //----------------- CHOKIES --------------------
            Cursor chokiCursor = databaseHelper.query("chowki", "IsSync = 1");

            // Chowkis, villages and persons are taken from every district, filtered only by
            // IsSync.
            JSONArray chowkiArray = new JSONArray();

            if (chokiCursor.moveToFirst()) {
                do {
                    Chowki chowkiObj = store.readChowki(chokiCursor);
                    JSONObject chowkiJSONObj = new JSONObject(new Gson().toJson(chowkiObj));
                    chowkiArray.put(chowkiJSONObj);
                } while (chokiCursor.moveToNext());
                dataObj.put("chowki", chowkiArray);
            }
            chokiCursor.close();
            //------------------------------------------

            //----------------- VILLAGES --------------------
            Cursor villageCursor = databaseHelper.query("village", "IsSync = 1");
            JSONArray villageJSONArray = new JSONArray();

            if (villageCursor.moveToFirst()) {
                do {
                    Village villageObj = store.readVillage(villageCursor);
                    JSONObject villageJSONObj = new JSONObject(new Gson().toJson(villageObj));
                    villageJSONArray.put(villageJSONObj);
                } while (villageCursor.moveToNext());
                dataObj.put("village", villageJSONArray);
            }
            villageCursor.close();

            //------------------------------------------


            Cursor personCursor = databaseHelper.query("CPlanperson", "IsSync = 1");

            JSONArray personArray = new JSONArray();
            if (personCursor != null) {
                if (personCursor.moveToFirst()) {
                    do {
                        // readPerson maps the current cursor row; the do-while reads the row
                        // moveToFirst positioned, then each later one.
                        Person personObj = store.readPerson(personCursor);
                        JSONObject personJson = new JSONObject(new Gson().toJson(personObj));
                        personArray.put(personJson);
                    } while (personCursor.moveToNext());
                    dataObj.put("CPlanperson", personArray);
                }
                personCursor.close();
            }


            //---------------- USERS --------------------------------

            Cursor usersCursor = databaseHelper.query("adduser", "districtid = " + DatabaseUtils.sqlEscapeString(AppPreferences.getInstance(context).getString("admindistrictid")) + " and IsSync = 1");

            // Users, like stations, are limited to the stored district id.
            if (usersCursor != null) {
                if (usersCursor.moveToFirst()) {
                    JSONArray userJSONArray = new JSONArray();
                    do {
                        User userObj = store.readUser(usersCursor);
                        JSONObject userJSON = new JSONObject(new Gson().toJson(userObj));
                        userJSONArray.put(userJSON);
                    } while (usersCursor.moveToNext());
                    dataObj.put("adduser", userJSONArray);
                }
                usersCursor.close();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException this is the partly filled object, not null.
        return dataObj;
    }

    /**
     * Builds a station from the JSON and saves it; getString throws JSONException for any missing
     * required key.
     */
    private void importPoliceStation(LocalDataStore store, JSONObject objPoliceStation) throws JSONException {
        PoliceStation policeStation = new PoliceStation();
        policeStation.setId(objPoliceStation.getString("id"));
        policeStation.setPoliceStationName(objPoliceStation.getString("police_station_name"));
        // The station number is the one optional field here: absent or JSON null is stored as an
        // empty string.
        if ((objPoliceStation.has("police_station_number")) && !objPoliceStation.isNull("police_station_number")) {
            policeStation.setPoliceStationNumber(objPoliceStation.getString("police_station_number"));
        } else {
            policeStation.setPoliceStationNumber("");
        }

        policeStation.setDistrictId(objPoliceStation.getString("district_id"));
        policeStation.setDistrictName(objPoliceStation.getString("district_name"));
        // Every imported record is saved with its sync flag "false" and unchecked, the same as
        // chowkis, villages and persons below.
        policeStation.setIsSync("false");
        policeStation.setChecked(false);
        store.savePoliceStation(policeStation);
    }

    private void importChowki(LocalDataStore store, JSONObject objChoki) throws JSONException {
        Chowki chowki = new Chowki();
        chowki.setId(objChoki.getString("id"));
        chowki.setName(objChoki.getString("chowki_name"));
        // The chowki keeps both the id and the name of its station, read from the chowki's own
        // JSON.
        chowki.setPoliceStationId(objChoki.getString("police_station_id"));
        chowki.setPoliceStationName(objChoki.getString("police_station_name"));
        chowki.setIsSync("false");
        chowki.setChecked(false);
        store.saveChowki(chowki);
    }

    private void importVillage(LocalDataStore store, JSONObject objVillage) throws JSONException {
        Village village = new Village();
        village.setId(objVillage.getString("id"));
        village.setName(objVillage.getString("village_name"));
        // Chowki id and name are required even for villages listed directly under a station.
        village.setChowkiId(objVillage.getString("chowki_id"));
        village.setPoliceStationId(objVillage.getString("police_station_id"));
        village.setChowkiName(objVillage.getString("chowki_name"));
        village.setPoliceStationName(objVillage.getString("police_station_name"));
        village.setIsSync("false");
        village.setChecked(false);
        store.saveVillage(village);
    }

    private void importPerson(LocalDataStore store, JSONObject objPerson) throws JSONException {
        Person person = new Person();
        person.setId(objPerson.getString("id"));
        person.setName(objPerson.getString("name"));
        person.setPadName(objPerson.getString("padname"));
        // IsFav and isPolice differ in case, and both are kept as text.
        person.setIsFav(objPerson.getString("IsFav"));
        person.setIsPolice(objPerson.getString("isPolice"));
        person.setMobile(objPerson.getString("mobile"));
        person.setVillageId(objPerson.getString("village_id"));
        person.setIsSync("false");
        person.setChecked(false);
        store.savePerson(person);
    }
}
