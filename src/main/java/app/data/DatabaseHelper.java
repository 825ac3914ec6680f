/*
 * Owns the app's local SQLite store. It creates six tables on first open, drops and recreates them
 * all on a version change, and offers thin wrappers taking a table name and a raw where clause.
 * Every data method goes through db(), which lazily opens one writable connection that this helper
 * keeps and reuses. There are two kinds of delete: removing the row, or setting both IsDeleted and
 * IsSync to 1 so the row stays and is queued.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local SQLite tables; IsSync = 1 marks a row waiting for upload. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "cplan.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared suffix for the 0/1 flag columns, so an insert that leaves a flag out stores 0.
     */
    private static final String FLAG = " INTEGER NOT NULL DEFAULT 0";
    /**
     * The tables isSynced checks; callLog is left out because it has no IsSync column.
     */
    private static final String[] SYNCED_TABLES = {"policestation", "chowki", "village", "CPlanperson", "adduser"};
    /**
     * Every table that onUpgrade drops and resetTables empties; keep this list in step with
     * createTables.
     */
    private static final String[] ALL_TABLES = {"policestation", "chowki", "village", "CPlanperson", "adduser", "callLog"};

    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards all local data, rows still waiting for upload included, before rebuilding the
        // schema.
        for (String table : ALL_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets initTables run this on an existing database without error. No table
        // declares a primary key or unique column, so inserting the same id twice stores two rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS policestation (id TEXT, police_station_name TEXT, police_station_number TEXT, districtid TEXT, district_name TEXT, IsSync" + FLAG + ", IsDeleted" + FLAG + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS chowki (id TEXT, chowki_name TEXT, police_station_id TEXT, police_station_name TEXT, IsSync" + FLAG + ", IsDeleted" + FLAG + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS village (id TEXT, village_name TEXT, chowki_id TEXT, police_station_id TEXT, chowki_name TEXT, police_station_name TEXT, IsSync" + FLAG + ", IsDeleted" + FLAG + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS CPlanperson (id TEXT, person_name TEXT, padname TEXT, person_mobile TEXT, village_id TEXT, IsFav" + FLAG + ", isPolice" + FLAG + ", IsSync" + FLAG + ", IsDeleted" + FLAG + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS adduser (id TEXT, districtid TEXT, userMobileNo TEXT, IsSync" + FLAG + ", IsDeleted" + FLAG + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS callLog (id TEXT, date TEXT, mobileNo TEXT)");
    }

    /** True while this helper holds an open connection (set by open() or any database call). */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * getWritableDatabase may create or upgrade the file, which runs onCreate or onUpgrade, so the
     * first data call can do that work.
     */
    public void open() {
        database = getWritableDatabase();
    }

    /**
     * Opens again if the connection was closed elsewhere, so callers never have to call open()
     * first.
     */
    private SQLiteDatabase db() {
        if (!isOpen()) {
            open();
        }
        return database;
    }

    /**
     * Android treats a null where clause as every row; mapping "" to null gives an empty filter
     * that same meaning.
     */
    private static String whereOrNull(String where) {
        return where == null || where.isEmpty() ? null : where;
    }

    public void initTables() {
        createTables(db());
    }

    public void resetTables() {
        for (String table : ALL_TABLES) {
            clearTable(table);
        }
    }

    public void clearTable(String table) {
        db().delete(table, null, null);
    }

    public long insertRecord(String table, ContentValues values) {
        return db().insert(table, null, values);
    }

    /**
     * True when no row matches; with a null or empty where, it is true only for an empty table.
     */
    public boolean isRecordMissing(String table, String where) {
        return DatabaseUtils.queryNumEntries(db(), table, whereOrNull(where)) == 0;
    }

    /**
     * Returns all columns in no set order; the caller must close the Cursor.
     */
    public Cursor query(String table, String where) {
        return db().query(table, null, whereOrNull(where), null, null, null, null);
    }

    public void delete(String table, String where) {
        db().delete(table, whereOrNull(where), null);
    }

    /** Deletes the callLog rows dated (dd/MM/yyyy) on or before the given dd/MM/yyyy date; returns how many. */
    public int deleteCallLogsUpTo(String date) {
        // Both the stored dates and the argument must be exactly dd/MM/yyyy with leading zeros,
        // because substr uses fixed positions. Each side is rearranged to yyyyMMdd so that text
        // comparison follows calendar order: day 31 of month 01 becomes ...0131, which sorts
        // before ...0201 for day 01 of month 02, whereas the raw strings would compare "31"
        // against "01".
        return db().delete("callLog", "substr(date,7,4)||substr(date,4,2)||substr(date,1,2) <= substr(?,7,4)||substr(?,4,2)||substr(?,1,2)",
                new String[]{date, date, date});
    }

    public void update(String table, ContentValues values, String where) {
        db().update(table, values, whereOrNull(where), null);
    }

    /**
     * Counts every row, soft-deleted ones included.
     */
    public int getRowCount(String table) {
        return (int) DatabaseUtils.queryNumEntries(db(), table);
    }

    /**
     * Stops at the first table that has a pending row; returns true when none of the five tables
     * has one, including when they are all empty.
     */
    public boolean isSynced() {
        for (String table : SYNCED_TABLES) {
            if (DatabaseUtils.queryNumEntries(db(), table, "IsSync = 1") > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPendingSync() {
        return !isSynced();
    }

    /**
     * Removes the row outright, unlike markPoliceStationDeleted, which keeps it flagged.
     */
    public void deletePoliceStation(String id) {
        db().delete("policestation", "id = ?", new String[]{id});
    }

    public void markPoliceStationDeleted(String id) {
        markDeleted("policestation", id);
    }

    public void deleteChowki(String id) {
        db().delete("chowki", "id = ?", new String[]{id});
    }

    public void markChowkiDeleted(String id) {
        markDeleted("chowki", id);
    }

    /**
     * Village rows: permanentlyDelete removes them and markDeleted flags them; both match on id
     * only.
     */
    public void permanentlyDelete(String id) {
        db().delete("village", "id = ?", new String[]{id});
    }

    public void markDeleted(String id) {
        markDeleted("village", id);
    }

    /**
     * Sets both flags together so a soft delete is also queued. Because ids are not unique, every
     * row with this id is changed.
     */
    private void markDeleted(String table, String id) {
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);
        values.put("IsSync", 1);
        db().update(table, values, "id = ?", new String[]{id});
    }
}
