/*
 * Wraps an SQLiteDatabase supplied by the caller and returns it unchanged from getRawDatabase;
 * this class neither opens nor closes it.
 */
package cn.valvorix.ad.sdk.db.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * The open SQLite database the DAOs work on.
 */
public class Database {
    private final SQLiteDatabase db;

    public Database(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteDatabase getRawDatabase() {
        return db;
    }
}
