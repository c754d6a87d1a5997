/*
 * Opens or creates Draft.db and defines its DraftList table, which DarftDaoImpl reads and writes
 * using the column names from DBContanst.
 */
package com.jalvinia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DraftDBHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
    private static final String NAME = DBContanst.DRAFT_DB_NAME;

    /**
     * 数据库版本号
     */
    private static final int VERSION = DBContanst.DRAFT_VERSION;

    public DraftDBHelper(Context context) {
        super(context, NAME, null, VERSION);;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the autoincrement key; draft_id is a separate, non-unique column that addDrafInfo
        // fills from the bean's id and isExists queries.
        String sql = "CREATE TABLE " + DBContanst.DRAFTLIST_TABLENAME +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                DBContanst.DRAFT_ID + " LONG," +
                DBContanst.DRAFT_TYPE + " TEXT," +
                DBContanst.DRAFT_TITLE + " TEXT," +
                DBContanst.DRAFT_INTRO + " TEXT," +
                DBContanst.DRAFT_PATH + " TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the create statement again when the version changes.
        onCreate(db);
    }
}
