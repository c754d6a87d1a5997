/*
 * Creates the SQLite table that stores download items: an autoincrement _id plus one integer or
 * text column per item field. onCreate runs only when the database file is first created, and IF
 * NOT EXISTS keeps a repeated run harmless.
 */
package cn.valvorix.ad.sdk.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * SQLite table names are case-insensitive, so this lowercase name and the quoted DOWNLOAD_ITEM
     * in the SQL below refer to the same table.
     */
    public static String TABLE_NAME_DOWNLOAD_ITEM = "download_item";

    /**
     * The NOT NULL integer columns need a value on every insert, while the TEXT columns and BID_ID
     * accept null.
     */
    private static String CREATE_DOWNLOAD_ITEM_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS \"DOWNLOAD_ITEM\" " +
            "(" +
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "\"H\" INTEGER NOT NULL ," +
            "\"TYPE\" INTEGER NOT NULL ," +
            "\"W\" INTEGER NOT NULL ," +
            "\"STYPE\" INTEGER NOT NULL ," +
            "\"AURL\" TEXT," +
            "\"TITLE\" TEXT," +
            "\"TEXT\" TEXT," +
            "\"C_URL\" TEXT," +
            "\"D_URL\" TEXT," +
            "\"MURL\" TEXT," +
            "\"CMURL\" TEXT," +
            "\"USED\" INTEGER NOT NULL ,\"BID_ID\" INTEGER," +
            "\"MACROS\" TEXT," +
            "\"ONLY_ID\" TEXT," +
            "\"STATUS\" INTEGER NOT NULL ," +
            "\"EXPIRE_TIME\" INTEGER NOT NULL ," +
            "\"CLICK_ID\" TEXT," +
            "\"DST_LINK\" TEXT," +
            "\"EXPOSURED\" INTEGER NOT NULL ," +
            "\"ADID\" TEXT," +
            "\"TRACKINGS\" TEXT," +
            "\"PACKAGENAME\" TEXT" +
            ");";

    public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_ITEM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
