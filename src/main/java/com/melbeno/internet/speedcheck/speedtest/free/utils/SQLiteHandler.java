/*
 * Keeps two SQLite tables: one for usage rows (wifi, threeg, total, date) and one for speed-test
 * results (network type, download, upload, ping, location, date). Every value is stored as TEXT
 * beside an autoincrement id. Write methods insert, update or delete rows. Read methods turn each
 * row into a HashMap with fixed keys and return rows newest first by id. Each public method opens
 * the database through the helper and closes it before returning, so no connection stays open
 * between calls.
 */
package com.melbeno.internet.speedcheck.speedtest.free.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {
    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "speed_test";

    // Table names
    private static final String TABLE_Usage = "usage";
    private static final String TABLE_Results = "results";

    // Column names
    private static final String KEY_ID = "id";
    private static final String WIFI = "wifi";
    private static final String THREEG = "threeg";
    private static final String TOTAL = "total";
    /**
     * Both tables have this column, and usage rows are matched on it by updateUsage and
     * getRowCount, so a date string must be written identically each time for those lookups to
     * match.
     */
    private static final String DATE = "date";
    private static final String NETWORKTYPE = "type";
    private static final String DOWNLOAD = "download";
    private static final String UPLOAD = "upload";
    private static final String PING = "ping";
    private static final String LOCATION = "location";

    public SQLiteHandler(Context context) {
        // Passing DATABASE_VERSION makes the helper call onUpgrade when an installed database
        // carries a lower version number.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT, so totals, speeds and ping come back as strings that
        // callers must parse themselves.
        String CREATE_USAGE_TABLE = "CREATE TABLE " + TABLE_Usage + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + WIFI + " TEXT," + THREEG + " TEXT,"
                + TOTAL + " TEXT," + DATE + " TEXT" + " )";
        db.execSQL(CREATE_USAGE_TABLE);

        String CREATE_RESULTS_TABLE = "CREATE TABLE " + TABLE_Results + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + DOWNLOAD + " TEXT," +
                NETWORKTYPE + " TEXT," + UPLOAD + " TEXT," + PING + " TEXT," + LOCATION + " TEXT," + DATE + " TEXT"
                + " )";
        db.execSQL(CREATE_RESULTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Usage);
        // Both tables are dropped whatever the old and new versions are, so any version change
        // loses all stored usage and results before onCreate rebuilds the tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Results);
        // Create tables again
        onCreate(db);
    }

    /**
     * Storing usage details in database
     */
    public void saveUsage(String wifi, String threeg, String total, String date) {
        // Always inserts a new row: a second call with the same date adds a second row, whereas
        // updateUsage rewrites existing rows for a date.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WIFI, wifi);
        values.put(THREEG, threeg);
        values.put(TOTAL, total);
        values.put(DATE, date);

        // Inserting Row
        long id = db.insert(TABLE_Usage, null, values);
        db.close(); // Closing database connection

        // insert returns the new row id, or -1 if the insert failed.
        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    public void saveResults(String networkType, String download, String upload,
                            String ping, String location, String date) {
        // Each call adds one results row with a new, higher id, which is what places it first in
        // GetResults.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NETWORKTYPE, networkType);
        values.put(DOWNLOAD, download);
        values.put(UPLOAD, upload);
        values.put(PING, ping);
        values.put(LOCATION, location);
        values.put(DATE, date);

        // Inserting Row
        long id = db.insert(TABLE_Results, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New result inserted into sqlite: " + id);
    }

    public void updateUsage(String wifi, String threeg, String total, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WIFI, wifi);
        values.put(THREEG, threeg);
        values.put(TOTAL, total);
        values.put(DATE, date);

        // updating record
        String where = DATE + " =?";
        // Rewrites every usage row whose date equals the argument. update returns the number of
        // rows changed, so a logged 0 means no row had that date and nothing was stored.
        long id = db.update(TABLE_Usage, values, where, new String[]{date});
        db.close(); // Closing database connection

        Log.d(TAG, "updating record: " + id);

    }


    /**
     * Getting data from database
     */
    public ArrayList<HashMap<String, String>> GetData() {
        ArrayList<HashMap<String, String>> usageList =
                new ArrayList<HashMap<String, String>>();
        String[] columns = {KEY_ID, WIFI, THREEG, TOTAL, DATE};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c;

        // Sorting results DESC
        c = db.query(TABLE_Usage, columns, null, null, null, null,
                KEY_ID + " DESC");
        int iWifi = c.getColumnIndex(WIFI);
        int iThreeG = c.getColumnIndex(THREEG);
        int iTotal = c.getColumnIndex(TOTAL);
        int iDate = c.getColumnIndex(DATE);
        int iID = c.getColumnIndex(KEY_ID);

        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so an empty table
        // yields an empty list.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("Wifi", c.getString(iWifi));
            row.put("ThreeG", c.getString(iThreeG));
            row.put("Total", c.getString(iTotal));
            row.put("Date", c.getString(iDate));
            String str = c.getString(iDate);
            // Precondition: the stored date has at least three dash-separated parts. For example,
            // "a-b-c" gives Day "a", Month "b" and Year "c", and any extra parts are ignored.
            // Fewer parts throw ArrayIndexOutOfBoundsException, and a null date throws
            // NullPointerException.
            String[] parts = str.split("-");
            row.put("Day", parts[0]);
            row.put("Month", parts[1]);
            row.put("Year", parts[2]);
            row.put("ID", c.getString(iID));
            // adding HashList to ArrayList
            usageList.add(row);
        }
        c.close();
        db.close();

        return usageList;
    }

    public ArrayList<HashMap<String, String>> GetResults() {
        ArrayList<HashMap<String, String>> resultsList =
                new ArrayList<HashMap<String, String>>();
        String[] columns = {KEY_ID, NETWORKTYPE, DOWNLOAD, UPLOAD, PING, LOCATION,
                DATE};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c;

        // Sorting results DESC
        c = db.query(TABLE_Results, columns, null, null, null, null,
                KEY_ID + " DESC");
        int iType = c.getColumnIndex(NETWORKTYPE);
        int iDownload = c.getColumnIndex(DOWNLOAD);
        int iUpload = c.getColumnIndex(UPLOAD);
        int iPing = c.getColumnIndex(PING);
        int iLocation = c.getColumnIndex(LOCATION);
        int iDate = c.getColumnIndex(DATE);
        int iID = c.getColumnIndex(KEY_ID);

        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            // The key "type" is lower-case while the other keys are capitalised, so callers must
            // read each map with exactly these spellings.
            row.put("type", c.getString(iType));
            row.put("Download", c.getString(iDownload));
            row.put("Upload", c.getString(iUpload));
            row.put("Ping", c.getString(iPing));
            row.put("Location", c.getString(iLocation));
            row.put("Date", c.getString(iDate));
            row.put("ID", c.getString(iID));

            // adding HashList to ArrayList
            resultsList.add(row);
        }
        c.close();
        db.close();

        return resultsList;
    }

    public ArrayList<HashMap<String, String>> GetResultDetails(int Id) {
        ArrayList<HashMap<String, String>> resultsList =
                new ArrayList<HashMap<String, String>>();
        // Id is an int, so the quoted literal holds only digits. SQLite converts it for comparison
        // with the integer primary key, so the list holds at most one row and the DESC order has
        // no effect.
        String where = KEY_ID + " ='" + Id + "'";
        String[] columns = {KEY_ID, NETWORKTYPE, DOWNLOAD, UPLOAD, PING, LOCATION,
                DATE};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c;

        // Sorting results DESC
        c = db.query(TABLE_Results, columns, where, null, null, null,
                KEY_ID + " DESC");
        int iType = c.getColumnIndex(NETWORKTYPE);
        int iDownload = c.getColumnIndex(DOWNLOAD);
        int iUpload = c.getColumnIndex(UPLOAD);
        int iPing = c.getColumnIndex(PING);
        int iLocation = c.getColumnIndex(LOCATION);
        int iDate = c.getColumnIndex(DATE);
        int iID = c.getColumnIndex(KEY_ID);

        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("type", c.getString(iType));
            row.put("Download", c.getString(iDownload));
            row.put("Upload", c.getString(iUpload));
            row.put("Ping", c.getString(iPing));
            row.put("Location", c.getString(iLocation));
            row.put("Date", c.getString(iDate));
            row.put("ID", c.getString(iID));

            // adding HashList to ArrayList
            resultsList.add(row);
        }
        c.close();
        db.close();

        return resultsList;
    }


    /**
     * Returns the number of usage rows stored for the given date
     */
    public int getRowCount(String date) {
        int rowCount = 0;
        // The count comes from loading every row with that date and reading getCount, not from a
        // COUNT(*) query.
        String countQuery = "SELECT  * FROM " + TABLE_Usage + " WHERE date =?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{date});
        rowCount = cursor.getCount();
        db.close();
        cursor.close();
        Log.d(TAG, "Total Count: " + rowCount);
        return rowCount;
    }

    /**
     * Returns the number of stored results
     */
    public int getResultsCount() {
        int rowCount = 0;
        // Counts all results rows the same way, loading them all and reading getCount.
        String countQuery = "SELECT  * FROM " + TABLE_Results;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        rowCount = cursor.getCount();
        db.close();
        cursor.close();
        Log.d(TAG, "Total Count: " + rowCount);
        return rowCount;
    }

    /**
     * Deletes all rows in the results table
     */
    public void deleteAllResults() {

        SQLiteDatabase db = this.getWritableDatabase();

        // Deleting Rows
        db.delete(TABLE_Results, null, null);
        db.close();

        Log.d(TAG, "Deleted all results info from sqlite");
    }

    public void deleteCurrentResult(int rowId) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as an argument; an id with no matching row deletes nothing.
        db.delete(TABLE_Results, "id=?",
                new String[]{String.valueOf(rowId)});
        db.close();

        Log.d(TAG, "Deleted single info from sqlite");
    }


    /**
     * Deletes all rows in the usage table
     */
    public void deleteUsage() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting Rows
        db.delete(TABLE_Usage, null, null);
        db.close();
        Log.d(TAG, "Deleted all usage info from sqlite");
    }

    /**
     * Works on the usage table; rowId matches the "ID" value that GetData puts in each map.
     */
    public void deleteSingleRow(int rowId) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_Usage, "id=?",
                new String[]{String.valueOf(rowId)});
        db.close();

        Log.d(TAG, "Deleted single info from sqlite");
    }

}
