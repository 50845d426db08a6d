package com.cyleno.adevents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyleno.common.android.Log;

import java.io.File;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores serialized ad events in a local table until they are sent to the server.
 */
class DbAdapter {

    private static final String TAG = DbAdapter.class.getSimpleName();

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "events";
    private static final String EVENTS_TABLE_NAME = "events";


    public static final String KEY_DATA = "data";
    public static final String KEY_CREATED_AT = "created_at";

    private DatabaseHelper db;
    private static final String CREATE_EVENTS_TABLE =
            "CREATE TABLE " + EVENTS_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DATA + " STRING NOT NULL, " + KEY_CREATED_AT + " INTEGER NOT NULL);";

    public DbAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    public DbAdapter(Context context, String dbName) {
        db = new DatabaseHelper(context, dbName);
    }

    /**
     * add a new record to the events database. Note that migrations will be done automatically in this case.
     *
     * @param data serialized event data
     * @return number of total records in events
     */
    public int add(String data) {
        // The cursor is declared outside the try so both the catch and the finally can close it.
        Cursor c = null;
        // Stays -1 when the insert or the count fails, so callers can tell a failed add from a
        // real count.
        int numRecords = -1;

        try {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(KEY_DATA, data);
            cv.put(KEY_CREATED_AT, System.currentTimeMillis());
            database.insert(EVENTS_TABLE_NAME, null, cv);

            c = database.rawQuery("SELECT COUNT(*) FROM " + EVENTS_TABLE_NAME, null);
            c.moveToFirst();
            numRecords = c.getInt(0);

        } catch (SQLiteException e) {
            Log.e("Could not add data to table " + EVENTS_TABLE_NAME + ". Re-initializing database.", e);
            if (c != null) {
                c.close();
                c = null;
            }
            // Any SQLite error discards the whole file; the next getWritableDatabase call
            // recreates the table through onCreate.
            db.deleteDatabase();
        } finally {
            if (c != null) {
                c.close();
            }
            // The helper is closed after every call, so each operation reopens the database.
            db.close();
        }

        return numRecords;
    }

    /**
     * clean records sent to server
     *
     * @param lastId id of the last record to be deleted
     */
    public void cleanupEvents(String lastId) {
        // delete all records up to and including lastId

        try {
            SQLiteDatabase database = db.getWritableDatabase();
            // lastId is placed into the SQL text as is, so it must be a numeric id such as the one
            // returned by generateDataString.
            database.delete(EVENTS_TABLE_NAME, "_id <= " + lastId, null);
        } catch (SQLiteException e) {
            Log.e("Could not clean sent records from " + EVENTS_TABLE_NAME + ". Re-initializing database.", e);
            db.deleteDatabase();
        } finally {
            db.close();
        }
    }

    /**
     * time to clean, according to creation time
     *
     * @param onTime time in millis; records created at or before this time are removed
     */
    public void cleanupEvents(long onTime) {

        try {
            SQLiteDatabase database = db.getWritableDatabase();
            // Rows whose creation time equals onTime are removed too.
            database.delete(EVENTS_TABLE_NAME, KEY_CREATED_AT + " <= " + onTime, null);

        } catch (SQLiteException e) {
            Log.e("Could not clean timed-out records from " + EVENTS_TABLE_NAME + ". Re-initializing database.", e);
            db.deleteDatabase();
        } finally {
            db.close();
        }
    }

    public void deleteDB() {
        db.deleteDatabase();
    }

    /**
     * return a serialized string for updating the server, and a record id so records we send to the server
     * can be removed
     *
     * @return an array with the first element being the last id, the second element being the serialized data
     */
    public String[] generateDataString() {
        String[] data = null;
        Cursor cursor = null;
        String lastId = null;

        try {
            SQLiteDatabase database = db.getReadableDatabase();

            List<AdEvent> events = new LinkedList<AdEvent>();
            // Rows are read in _id order, so lastId from the final row is the highest one, as the
            // delete in cleanupEvents expects.
            cursor = database.rawQuery("SELECT * FROM " + EVENTS_TABLE_NAME + " ORDER BY _id ASC", null);
            while (cursor.moveToNext()) {
                // With no rows, lastId stays null and the method returns null instead of an empty
                // payload.
                if (cursor.isLast()) {
                    lastId = cursor.getString(cursor.getColumnIndex("_id"));
                }
                String serializedEvent = cursor.getString(cursor.getColumnIndex(KEY_DATA));
                AdEvent adEvent = AdEvent.deserialize(serializedEvent);
                events.add(adEvent);
            }
            String eventsData = AdEventsSerializer.serialize(events);
            if (lastId != null && eventsData != null) {
                data = new String[]{lastId, eventsData};
            }
        } catch (SQLiteException e) {
            Log.e("Could not pull records for server out of database " + EVENTS_TABLE_NAME + ". Waiting to send.", e);
        } catch (ParseException e) {
            Log.e("Could not read adevent from db. deleting db");
            // One event that fails to parse discards every stored event, not just that row.
            db.deleteDatabase();
        } finally {
            // The helper is closed before the cursor, and the cursor is still closed afterwards.
            db.close();
            if (cursor != null) {
                cursor.close();
            }

        }
        return data;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private File databaseFile;

        DatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION);
            // The file path is kept so deleteDatabase can remove the file after the helper is
            // closed.
            databaseFile = context.getDatabasePath(databaseName);
        }

        public void deleteDatabase() {
            close();
            databaseFile.delete();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("Creating a new events DB");
            db.execSQL(CREATE_EVENTS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so stored events are lost instead of migrated.
            Log.d("Upgrading app, replacing " + EVENTS_TABLE_NAME + " DB");
            db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE_NAME);
            db.execSQL(CREATE_EVENTS_TABLE);
        }
    }
}
