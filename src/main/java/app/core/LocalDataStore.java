/*
 * Maps between SQLite rows, model objects and server JSON for chowkis, police stations, persons,
 * users and villages. The read methods copy the cursor's current row into a new model and turn the
 * IsDeleted text into a boolean. The save methods go the other way, writing flags as 1 or 0 and
 * handing the values to DatabaseHelper.insertRecord for the matching table. syncUsers and
 * parseVillages turn server JSON arrays into models, and syncUsers also stores new users locally
 * through the same helper built in the constructor.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.sync.AppPreferences;
import app.sync.DebugLog;
import app.sync.ViewUtils;
import app.data.DatabaseHelper;

import app.model.Chowki;
import app.model.Person;
import app.model.PoliceStation;
import app.model.User;
import app.model.Village;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataStore {
    /**
     * Created from the context given to the constructor and used by every save method and by
     * syncUsers.
     */
    private final DatabaseHelper database;

    public LocalDataStore(Context context) {
        super();
        database = new DatabaseHelper(context);
    }

    /**
     * Reads the current row of the cursor into a Chowki
     *
     * @param cursor positioned on the row to be read
     * @return Chowki object
     */

    public Chowki readChowki(Cursor cursor) {
        // getColumnIndex gives -1 for a column the cursor lacks, and reading index -1 fails, so
        // the query must select every column read here. IsDeleted must not be null, because
        // calling equals on null throws; only the exact text "1" counts as deleted.
        Chowki masterObject = new Chowki();
        masterObject.setId(cursor.getString(cursor.getColumnIndex("id")));
        masterObject.setPoliceStationId(cursor.getString(cursor.getColumnIndex("police_station_id")));
        masterObject.setPoliceStationName(cursor.getString(cursor.getColumnIndex("police_station_name")));
        masterObject.setName(cursor.getString(cursor.getColumnIndex("chowki_name")));
        masterObject.setIsSync(cursor.getString(cursor.getColumnIndex("IsSync")));
        masterObject.setDeleted(cursor.getString(cursor.getColumnIndex("IsDeleted")).equals("1"));
        return masterObject;
    }

    /**
     * Reads the current row of the cursor into a PoliceStation
     *
     * @param cursor positioned on the row to be read
     * @return PoliceStation object
     */

    public PoliceStation readPoliceStation(Cursor cursor) {
        // Same rules as readChowki: every column named here must be in the cursor, and IsDeleted
        // must be non-null.
        PoliceStation masterObject = new PoliceStation();
        masterObject.setId(cursor.getString(cursor.getColumnIndex("id")));
        masterObject.setPoliceStationName(cursor.getString(cursor.getColumnIndex("police_station_name")));
        masterObject.setPoliceStationNumber(cursor.getString(cursor.getColumnIndex("police_station_number")));
        masterObject.setDistrictId(cursor.getString(cursor.getColumnIndex("districtid")));
        masterObject.setDistrictName(cursor.getString(cursor.getColumnIndex("district_name")));
        masterObject.setIsSync(cursor.getString(cursor.getColumnIndex("IsSync")));
        masterObject.setDeleted(cursor.getString(cursor.getColumnIndex("IsDeleted")).equals("1"));
        return masterObject;
    }

    /**
     * Reads the current row of the cursor into a Person
     *
     * @param cursor positioned on the row to be read
     * @return Person object
     */

    public Person readPerson(Cursor cursor) {
        // IsFav, isPolice and IsSync are passed on as their stored text (for example "1"), and
        // Person's setters decide what that text means.
        Person masterObject = new Person();
        masterObject.setId(cursor.getString(cursor.getColumnIndex("id")));
        masterObject.setName(cursor.getString(cursor.getColumnIndex("person_name")));
        masterObject.setPadName(cursor.getString(cursor.getColumnIndex("padname")));
        masterObject.setIsFav(cursor.getString(cursor.getColumnIndex("IsFav")));
        masterObject.setIsPolice(cursor.getString(cursor.getColumnIndex("isPolice")));
        masterObject.setMobile(cursor.getString(cursor.getColumnIndex("person_mobile")));
        masterObject.setVillageId(cursor.getString(cursor.getColumnIndex("village_id")));
        masterObject.setIsSync(cursor.getString(cursor.getColumnIndex("IsSync")));
        masterObject.setDeleted(cursor.getString(cursor.getColumnIndex("IsDeleted")).equals("1"));
        return masterObject;
    }

    /**
     * Reads the current row of the cursor into a User
     *
     * @param cursor positioned on the row to be read
     * @return User object
     */

    public User readUser(Cursor cursor) {
        // Reads only the district, the mobile number and the two flags; the id column that
        // saveUser writes is not read back.
        User masterObject = new User();
        masterObject.setDistrictId(cursor.getString(cursor.getColumnIndex("districtid")));
        masterObject.setMobileNo(cursor.getString(cursor.getColumnIndex("userMobileNo")));
        masterObject.setIsSync(cursor.getString(cursor.getColumnIndex("IsSync")));
        masterObject.setDeleted(cursor.getString(cursor.getColumnIndex("IsDeleted")).equals("1"));
        return masterObject;
    }

    /**
     * Reads the current row of the cursor into a Village
     *
     * @param cursor positioned on the row to be read
     * @return Village object
     */

    public Village readVillage(Cursor cursor) {
        // Reads the chowki and police station names from the row itself, so a row saved by
        // saveVillage reads back without a join.
        Village masterObject = new Village();
        masterObject.setId(cursor.getString(cursor.getColumnIndex("id")));
        masterObject.setName(cursor.getString(cursor.getColumnIndex("village_name")));
        masterObject.setChowkiId(cursor.getString(cursor.getColumnIndex("chowki_id")));
        masterObject.setChowkiName(cursor.getString(cursor.getColumnIndex("chowki_name")));
        masterObject.setPoliceStationId(cursor.getString(cursor.getColumnIndex("police_station_id")));
        masterObject.setPoliceStationName(cursor.getString(cursor.getColumnIndex("police_station_name")));
        masterObject.setIsSync(cursor.getString(cursor.getColumnIndex("IsSync")));
        masterObject.setDeleted(cursor.getString(cursor.getColumnIndex("IsDeleted")).equals("1"));
        return masterObject;
    }


    /**
     * Writes under the same column names that readChowki reads, so a chowki saved here reads back
     * through readChowki.
     */
    public void saveChowki(Chowki object) {
        ContentValues values = new ContentValues();
        values.put("id", object.getId());
        values.put("chowki_name", object.getName());
        values.put("police_station_id", object.getPoliceStationId());
        values.put("police_station_name", object.getPoliceStationName());
        // "true" or the stored "1" read back from a row both store 1, so a re-save keeps the
        // pending state.
        values.put("IsSync", object.isNew() ? 1 : 0);
        values.put("IsDeleted", object.isDeleted() ? 1 : 0);
        database.insertRecord("chowki", values);
    }

    public void savePoliceStation(PoliceStation object) {
        ContentValues values = new ContentValues();
        values.put("id", object.getId());
        values.put("police_station_name", object.getPoliceStationName());
        values.put("police_station_number", object.getPoliceStationNumber());
        values.put("districtid", object.getDistrictId());
        values.put("district_name", object.getDistrictName());
        // IsSync takes isCreatedOffline, so a station marked as created offline is stored with 1.
        values.put("IsSync", object.isCreatedOffline() ? 1 : 0);
        values.put("IsDeleted", object.isDeleted() ? 1 : 0);
        database.insertRecord("policestation", values);
    }

    /**
     * Writes every column readPerson reads, with IsFav and isPolice stored as 1 or 0.
     */
    public void savePerson(Person object) {
        ContentValues values = new ContentValues();
        values.put("id", object.getId());
        values.put("person_name", object.getName());
        values.put("padname", object.getPadName());
        values.put("person_mobile", object.getMobile());
        values.put("village_id", object.getVillageId());
        values.put("IsFav", object.isFav() ? 1 : 0);
        values.put("isPolice", object.isPolice() ? 1 : 0);
        values.put("IsSync", object.isSync() ? 1 : 0);
        values.put("IsDeleted", object.isDeleted() ? 1 : 0);
        database.insertRecord("CPlanperson", values);
    }

    public void saveUser(User object) {
        ContentValues values = new ContentValues();
        values.put("id", object.getId());
        values.put("districtid", object.getDistrictId());
        values.put("userMobileNo", object.getMobileNo());
        // IsSync takes isPendingSync, and the id written here is not read back by readUser.
        values.put("IsSync", object.isPendingSync() ? 1 : 0);
        values.put("IsDeleted", object.isDeleted() ? 1 : 0);
        database.insertRecord("adduser", values);
    }

    public void saveVillage(Village object) {
        ContentValues values = new ContentValues();
        values.put("id", object.getId());
        values.put("village_name", object.getName());
        values.put("chowki_id", object.getChowkiId());
        values.put("police_station_id", object.getPoliceStationId());
        values.put("chowki_name", object.getChowkiName());
        values.put("police_station_name", object.getPoliceStationName());
        // IsSync takes isSynced; the other columns are the ones readVillage reads.
        values.put("IsSync", object.isSynced() ? 1 : 0);
        values.put("IsDeleted", object.isDeleted() ? 1 : 0);
        database.insertRecord("village", values);
    }

    /**
     * Builds one User per array element with the admin district from AppPreferences, the element's
     * mobile, sync text "false" and not deleted. Every user goes into the returned list, whether
     * or not it was newly saved. A missing "mobile" key throws JSONException out of the method,
     * which loses the list but keeps the rows already saved.
     */
    public List<User> syncUsers(Context context, JSONArray users) throws JSONException {
        List<User> listItems = new ArrayList<>();
        String districtID = AppPreferences.getInstance(context).getString("admindistrictid");
        for (int i = 0; i < users.length(); i++) {
            JSONObject userJson = users.getJSONObject(i);
            User object = new User();
            object.setDistrictId(districtID);
            object.setMobileNo(userJson.getString("mobile"));
            object.setIsSync("false");
            object.setDeleted(false);
            // sqlEscapeString wraps each value in quotes and doubles any single quote, so a mobile
            // such as 98'76 becomes '98''76' inside the clause. String.valueOf turns a null
            // district into the text "null".
            String selection = "districtid = " + DatabaseUtils.sqlEscapeString(String.valueOf(districtID))
                    + " and userMobileNo= " + DatabaseUtils.sqlEscapeString(String.valueOf(object.getMobileNo()))
                    + " and IsSync = 0";
            // A row is saved only when isRecordMissing returns true for this selection of unsynced
            // rows matching district and mobile.
            if (database.isRecordMissing("adduser", selection)) {
                saveUser(object);
                DebugLog.logError("USER ", "MOBILE NO :" + object.getMobileNo());
            }
            listItems.add(object);
        }
        return listItems;
    }

    /**
     * Builds app.location.Village objects, not the app.model Village used elsewhere in this class.
     * A missing id throws JSONException out of the method. Each other field is set only when its
     * key is present and not JSON null, so absent fields keep the model's defaults.
     */
    public ArrayList<app.location.Village> parseVillages(JSONArray resultsArray) throws JSONException {
        ArrayList<app.location.Village> listItems = new ArrayList<>();
        for (int i = 0; i < resultsArray.length(); i++) {
            JSONObject obj = resultsArray.getJSONObject(i);
            app.location.Village village = new app.location.Village();
            village.setId(obj.getString("id"));
            if (obj.has("village_name") && !obj.isNull("village_name")) {
                village.setVillageName(obj.getString("village_name"));
            }
            if (obj.has("police_station_name") && !obj.isNull("police_station_name")) {
                village.setPoliceStationName(obj.getString("police_station_name"));
            }
            if (obj.has("police_station_number") && !obj.isNull("police_station_number")) {
                village.setPoliceStationNumber(obj.getString("police_station_number"));
            }
            if (obj.has("district_id") && !obj.isNull("district_id")) {
                village.setDistrictId(obj.getString("district_id"));
            }
            if (obj.has("chowki") && !obj.isNull("chowki")) {
                village.setChowki(obj.getString("chowki"));
            }
            // An entry joins the list only when district_name is present and non-null; any other
            // entry is parsed and then dropped. Example: {"id":"7","village_name":"X"} adds
            // nothing.
            if (obj.has("district_name") && !obj.isNull("district_name")) {
                village.setDistrictName(obj.getString("district_name"));
                listItems.add(village);
            }
        }
        return listItems;
    }

    /**
     * Turns the array into rough text by removing brackets, braces and double quotes, while
     * keeping commas and colons. Example: [{"msg":"ok"}] shows as msg:ok, then a space, a newline
     * and the exception detail.
     */
    public void showResponseToast(Context context, JSONArray array, String exceptionDetail) {
        ViewUtils.showStyledToast(context, array.toString().replace("[", "").replace("\"", "").replace("]", "").replace("{", "").replace("}", "") + " \n" + exceptionDetail);
    }
}
