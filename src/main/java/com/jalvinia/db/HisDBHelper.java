/*
 * Opens History.db through SQLiteOpenHelper and creates its single History table on first use.
 * Rows get an auto-increasing _id plus text columns for the video id, title, comment count, play
 * count, publish time and image, matching what HisDaoImpl writes and reads.
 */
package com.jalvinia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HisDBHelper extends SQLiteOpenHelper {

    private static final String NAME = DbContanst.HISTORY_DB_NAME;
    private static final int VERSION = DbContanst.VERSION;

    public HisDBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String HistoryTable = "CREATE TABLE "+ DbContanst.HISTORYLIST_TABLENAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+ "id TEXT,"+ "title TEXT,"
        + "commentcount TEXT,"+"playcount TEXT,"+"pubtime TEXT,"+"img TEXT"
                + ")";
        db.execSQL(HistoryTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
