package cn.galrovex.basic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "galrovex.db" through DataBaseContext, so that class chooses where the file lives.
 */
public class DBHelper extends SQLiteOpenHelper {

    private String createSql;

    private static final String DATABASE_NAME = "galrovex.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context, String createSql) {
        // Database name is acctually a file name of SQLite's database file.
        super(new DataBaseContext(context), DATABASE_NAME, null, DATABASE_VERSION);
        this.createSql = createSql;
    }


    /**
     * Runs the caller's create statement when the database is first created; execSQL runs a single
     * statement only.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL(createSql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The version stays 1, so this never runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
