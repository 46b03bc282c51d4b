/*
 * Holds analytics requests in a local SQLite table and sends them again later. save writes one row
 * with the request path, the JSON fields as text and the current time. flush reads all rows in id
 * order, turns each row back into a field map and posts it through ApiClient. A row is deleted
 * only from the success callback. Every database access locks on the class, because the helper is
 * a static shared by all instances.
 */
package com.zalteto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalteto.network.ApiClient;
import com.zalteto.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the events that could not be sent (their path and fields) until flush() sends them.
 */
public class DataTrackDao {
    private static final String TABLE = "data_track";
    /**
     * Shared by every instance, and rebuilt when a DAO is made with a different application
     * context.
     */
    private static Helper helper;

    public DataTrackDao(Context context) {
        synchronized (DataTrackDao.class) {
            // One database helper per application object.
            if (helper == null || helper.context != context.getApplicationContext()) {
                helper = new Helper(context.getApplicationContext());
            }
        }
    }

    public void save(String path, JSONObject params) {
        synchronized (DataTrackDao.class) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            // params must not be null. The JSON is stored as text and parsed again in flush.
            values.put("params", params.toString());
            values.put("time", System.currentTimeMillis());
            try {
                helper.getWritableDatabase().insert(TABLE, null, values);
            } catch (Exception e) {
                Logger.error("DataTrackDao.save: " + e);
            }
        }
    }

    /**
     * Sends every kept event; one leaves the table once its send succeeded, one that fails stays
     * for the next flush.
     */
    public void flush() {
        // Rows are copied out first so that the lock and the cursor are released before any
        // network call. The callbacks take the same lock to delete their rows.
        List<String[]> rows = new ArrayList<String[]>();
        synchronized (DataTrackDao.class) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                cursor = db.query(TABLE, new String[]{"_id", "path", "params"}, null, null, null, null, "_id");
                while (cursor.moveToNext()) {
                    // Each entry is {id, path, params}, matching the three queried columns, which
                    // the code below reads as row[0], row[1] and row[2].
                    rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
                }
            } catch (Exception e) {
                Logger.error("DataTrackDao.flush: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        for (final String[] row : rows) {
            try {
                JSONObject json = new JSONObject(row[2]);
                HashMap<String, Object> params = new HashMap<String, Object>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // JSON null values are left out, so a field stored as null is not sent at all.
                    if (!json.isNull(key)) {
                        params.put(key, json.get(key));
                    }
                }
                ApiClient.request(row[1], params, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        synchronized (DataTrackDao.class) {
                            try {
                                // Deletes by the row's own _id, so rows saved after this flush
                                // read them stay in the table.
                                helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{row[0]});
                            } catch (Exception e) {
                                Logger.error("DataTrackDao.flush: " + e);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                    }
                });
            } catch (Exception e) {
                // A row whose params text does not parse as JSON is logged and left in the table.
                Logger.error("DataTrackDao.flush: " + e);
            }
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "mgc_data_track.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, params TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
