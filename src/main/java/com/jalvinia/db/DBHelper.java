/*
 * Opens or creates the play-history SQLite file and defines its single History table, whose column
 * names HistoryDaoImpl uses for its reads and writes.
 */
package com.jalvinia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
    private static final String NAME = DBContanst.HISTORY_DB_NAME;

    /**
     * 数据库版本号
     */
    private static final int VERSION = DBContanst.VERSION;

    public DBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows get an autoincrement _id key; the video id is stored as TEXT, and insertDate holds
        // the value that queryAllVideoInfo sorts by, newest first.
        String sql = "CREATE TABLE " + DBContanst.HISTORYLIST_TABLENAME +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                DBContanst.VIDEO_ID + " TEXT," +
                "title TEXT," +
                "thumb TEXT," +
                "play_url TEXT," +
                "insertDate LONG)";
        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When the version changes, the create statement is run again against the existing
        // database.
        onCreate(db);
    }
}
