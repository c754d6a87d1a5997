/*
 * Base for access to one table. Subclasses say how an entity becomes ContentValues and how it is
 * read from a Cursor; this class runs the SQL on the raw SQLite database held by the config.
 */
package cn.valvorix.ad.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the entities of one table.
 */
public abstract class AbstractDao<T, K> {
    protected final DaoConfig config;

    public AbstractDao(DaoConfig config) {
        this.config = config;
    }

    public abstract String getTablename();

    protected abstract T readEntity(Cursor cursor);

    protected abstract void bindValues(ContentValues values, T entity);

    protected abstract void updateKeyAfterInsert(T entity, long rowId);

    protected SQLiteDatabase db() {
        return config.db.getRawDatabase();
    }

    /** Inserts the entity, or replaces the row with its key. */
    public long insertOrReplace(T entity) {
        ContentValues values = new ContentValues();
        bindValues(values, entity);
        // REPLACE deletes a row that clashes on a unique key before inserting; replaceOrThrow
        // throws on failure instead of returning -1. The new row id is then written back into the
        // entity.
        long rowId = db().replaceOrThrow(getTablename(), null, values);
        updateKeyAfterInsert(entity, rowId);
        return rowId;
    }

    /** The entities matching a WHERE clause with ? parameters. */
    public List<T> queryRaw(String where, String... selectionArg) {
        // where is appended after the table name as written, so it must carry its own keyword,
        // e.g. WHERE ONLY_ID=?; only the ? arguments are bound.
        Cursor cursor = db().rawQuery("SELECT * FROM \"" + getTablename() + "\" " + where, selectionArg);
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(readEntity(cursor));
            }
        } finally {
            // The cursor is closed even when readEntity throws.
            cursor.close();
        }
        return list;
    }

    public int deleteWhere(String where, String... args) {
        return db().delete(getTablename(), where, args);
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<T>(this);
    }
}
