/*
 * Wraps one SQLite table of game records in a database file named after the table; a UNIQUE
 * game_id column allows one row per game. values builds the columns from a record and skips null
 * fields. upsert, update, query and delete each open the helper, run one statement and close it in
 * a finally block. The order given at construction applies to every query, so each DAO sets its
 * own list order.
 */
package com.zalteto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalteto.model.GameRecord;

import java.util.ArrayList;

/**
 * One table of game records in a database file of its own, one row per game id, for the history
 * and the favourites. The database is closed after each call, since callers make a new DAO for
 * every use.
 */
class GameTable {

    private final String table;
    private final String orderBy;
    private final SQLiteOpenHelper helper;

    GameTable(Context context, final String table, String orderBy) {
        this.table = table;
        this.orderBy = orderBy;
        // The file name is the table name plus ".db", e.g. "history_game.db", so each table has
        // its own file and schema version.
        helper = new SQLiteOpenHelper(context, table + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Because game_id is UNIQUE, one game cannot get two rows. favorite_state and
                // last_played are 0 in rows that never set them.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER UNIQUE,"
                        + " name TEXT, icon TEXT, package_url TEXT, version TEXT, favorite_state INTEGER DEFAULT 0,"
                        + " last_played INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The record's name, icon, package url and version; those it doesn't have keep their stored
     * value.
     */
    static ContentValues values(GameRecord record) {
        ContentValues values = new ContentValues();
        if (record.name != null) {
            values.put("name", record.name);
        }
        if (record.icon != null) {
            values.put("icon", record.icon);
        }
        if (record.packageUrl != null) {
            values.put("package_url", record.packageUrl);
        }
        if (record.version != null) {
            values.put("version", record.version);
        }
        return values;
    }

    /**
     * selection and its args go straight to SQLite; null for both returns every row, sorted by
     * orderBy.
     */
    ArrayList<GameRecord> query(String selection, String[] selectionArgs) {
        ArrayList<GameRecord> records = new ArrayList<GameRecord>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                GameRecord record = new GameRecord();
                // Every column exists because onCreate creates them all, so no getColumnIndex here
                // returns -1.
                record.id = cursor.getInt(cursor.getColumnIndex("game_id"));
                record.name = cursor.getString(cursor.getColumnIndex("name"));
                record.icon = cursor.getString(cursor.getColumnIndex("icon"));
                record.packageUrl = cursor.getString(cursor.getColumnIndex("package_url"));
                record.version = cursor.getString(cursor.getColumnIndex("version"));
                record.favoriteState = cursor.getInt(cursor.getColumnIndex("favorite_state"));
                records.add(record);
            }
        } finally {
            // The cursor and the helper are both closed, even when reading a row throws.
            cursor.close();
            helper.close();
        }
        return records;
    }

    /**
     * Writes the values to the game's row, or to a new row when the game has none.
     */
    void upsert(int gameId, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // update returns the number of rows changed. 0 means the game has no row, so game_id
            // is added and a new row is inserted. E.g. upsert(42, {name}) on an empty table
            // inserts a row with game_id 42; a second call only updates its name.
            if (db.update(table, values, "game_id=?", new String[]{String.valueOf(gameId)}) == 0) {
                // This adds game_id to the caller's ContentValues object itself.
                values.put("game_id", gameId);
                db.insert(table, null, values);
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Writes the values to the game's row; a game without a row gets none.
     */
    void update(String gameId, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.update(table, values, "game_id=?", new String[]{gameId});
        } finally {
            helper.close();
        }
    }

    /**
     * Deletes the game's row, or every row when gameId is null.
     */
    void delete(String gameId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            if (gameId == null) {
                db.delete(table, null, null);
            } else {
                db.delete(table, "game_id=?", new String[]{gameId});
            }
        } finally {
            helper.close();
        }
    }
}
