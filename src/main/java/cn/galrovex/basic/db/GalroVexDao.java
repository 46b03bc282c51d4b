/*
 * Stores user records in one SQLite table, opened through DBHelper, and reads them back by app id.
 * A single process-wide instance keeps one writable database open from construction until destroy
 * is called. queryUser looks for a row matching the app id. Failing that, it borrows the uuid and
 * ipCountry of the first row the table returns, and it reports which case applied in the Hold's
 * left value. saveUser inserts a new row, while updateUser rewrites the rows already stored under
 * the user's app id.
 */
package cn.galrovex.basic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.galrovex.basic.GalroVexConstants;
import cn.galrovex.basic.utils.Hold;

/**
 * Dao for sy_user table
 */
public class GalroVexDao {

    /**
     * Set once by getInstance and never reset in this class, so the first Context passed in is the
     * one the helper keeps.
     */
    private static GalroVexDao instance = null;

    private DBHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;

    private String TABLE_NAME = "sy_user";

    private String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            "(_id integer PRIMARY KEY AUTOINCREMENT," +
            "app_id text, country text, ipCountry text, uuid text, classify text, name text, param text);";

    private GalroVexDao(Context context) {
        dbHelper = new DBHelper(context, CREATE_SQL);
        // Opening a fresh database runs DBHelper.onCreate with CREATE_SQL; IF NOT EXISTS keeps
        // that statement harmless on a file that already holds the table.
        sqLiteDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * Get GalroVexDao singleton object.
     */
    public static GalroVexDao getInstance(Context context) {
        if (instance == null) {
            instance = new GalroVexDao(context);
        }
        return instance;
    }


    public Hold<Integer, User> queryUser(String appId) {
        // The left value codes the outcome. 0 means no row at all, and the right value is null. 1
        // means an exact app_id match. 2 means a fallback row was used, with only uuid, ipCountry
        // and the requested appId filled in.
        Hold<Integer, User> hold = new Hold<>(0, null);
        User syUser = null;
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{"app_id", "country", "ipCountry", "uuid", "classify", "name", "param"}, "app_id=?", new String[]{appId}, null, null, null);
        // Only the first matching row is read; further rows with the same app id are ignored.
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            String country = cursor.getString(cursor.getColumnIndex("country"));
            String ipCountry = cursor.getString(cursor.getColumnIndex("ipCountry"));
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            String classify = cursor.getString(cursor.getColumnIndex("classify"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String param = cursor.getString(cursor.getColumnIndex("param"));
            syUser = new User();
            syUser.setAppId(appId);
            syUser.setUuid(uuid);
            syUser.setClassify(classify);
            syUser.setCountry(country);
            syUser.setIpCountry(ipCountry);
            syUser.setName(name);
            syUser.setParam(param);
            hold.setLeft(1);
        }
        cursor.close();
        if (syUser == null) {
            // With no selection this covers every row. The first row returned, in SQLite's order
            // since there is no ORDER BY, supplies the uuid and ipCountry.
            Cursor fallbackCursor = sqLiteDatabase.query(TABLE_NAME, new String[]{"ipCountry", "uuid"}, null, null, null, null, null);
            if (fallbackCursor.getCount() > 0 && fallbackCursor.moveToNext()) {
                String ipCountry = fallbackCursor.getString(fallbackCursor.getColumnIndex("ipCountry"));
                String uuid = fallbackCursor.getString(fallbackCursor.getColumnIndex("uuid"));
                syUser = new User();
                syUser.setAppId(appId);
                syUser.setUuid(uuid);
                syUser.setIpCountry(ipCountry);
                hold.setLeft(2);
            }
            fallbackCursor.close();
        }
        hold.setRight(syUser);
        return hold;
    }

    public void saveUser(User user) {
        if (user == null) {
            return;
        }
        sqLiteDatabase.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("app_id", user.getAppId());
        values.put("country", user.getCountry());
        values.put("ipCountry", user.getIpCountry());
        values.put("uuid", user.getUuid());
        values.put("classify", user.getClassify());
        values.put("name", user.getName());
        values.put("param", user.getParam());
        // Inserts without checking for an existing row; updateUser, by contrast, changes nothing
        // when no row has the app id.
        sqLiteDatabase.insert(TABLE_NAME, null, values);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    public void updateUser(User user) {
        if (user == null) {
            return;
        }
        sqLiteDatabase.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("country", user.getCountry());
        values.put("ipCountry", user.getIpCountry());
        values.put("uuid", user.getUuid());
        values.put("classify", user.getClassify());
        values.put("name", user.getName());
        values.put("param", user.getParam());
        // The app id is the key and is not itself rewritten; every row with that app id receives
        // the new values.
        sqLiteDatabase.update(TABLE_NAME, values, "app_id=?", new String[]{user.getAppId()});
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * Writes the shared GalroVexConstants.user; a null user is skipped.
     */
    public void updateUser() {
        updateUser(GalroVexConstants.user);
    }

    public void destroy() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }
}
