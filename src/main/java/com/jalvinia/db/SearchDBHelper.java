/*
 * Opens SearchHistory.db through SQLiteOpenHelper and creates one SearchHistoryList table on first
 * use, with an auto-increasing _id and text title and intro columns that SearchDaoImpl fills and
 * reads.
 */
package com.jalvinia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDBHelper extends SQLiteOpenHelper {

    private static final String NAME = DbContanst.DRAFT_DB_NAME;
    private static final int VERSION = DbContanst.DRAFT_VERSION;

    public SearchDBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String DRAFTTable = "CREATE TABLE "+ DbContanst.DRAFTLIST_TABLENAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+ "title TEXT,"
        			+ "intro TEXT"
                	+ ")";
        db.execSQL(DRAFTTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
