/*
 * Stores and reads draft records in the DraftList table through one shared instance built on
 * DraftDBHelper. Each operation opens its own database handle and closes it in a finally block, so
 * no connection is held between calls. queryAllDrafInfo also keeps its result in a field, which
 * getVideoInfo later indexes by position, so that query must run before any positional lookup.
 * Failures are printed and swallowed rather than thrown.
 */
package com.jalvinia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvinia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DarftDaoImpl implements DraftDao {

    /**
     * Holds the list built by the latest queryAllDrafInfo call; each query replaces it rather than
     * appending to it.
     */
    private List<DraftBean> list;

    private DraftDBHelper dbHelper;

    private static DarftDaoImpl cacheDaoImpl;

    /**
     * Creates the instance on the first call with the given context; later calls return that
     * instance and ignore their context argument.
     */
    public static DarftDaoImpl getInstance(Context context) {
        if (cacheDaoImpl == null) {
            cacheDaoImpl = new DarftDaoImpl(context);
        }
        return cacheDaoImpl;
    }

    private DarftDaoImpl(Context context) {
        dbHelper = new DraftDBHelper(context);
    }

    @Override
    public synchronized void addDrafInfo(DraftBean draftBean) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put(DBContanst.DRAFT_ID, draftBean.getId());
            values.put(DBContanst.DRAFT_TYPE, draftBean.getType());
            values.put(DBContanst.DRAFT_TITLE, draftBean.getTitle());
            values.put(DBContanst.DRAFT_INTRO, draftBean.getIntro());
            values.put(DBContanst.DRAFT_PATH, draftBean.getPath());
            db.insert(DBContanst.DRAFTLIST_TABLENAME, null, values);
            LogUtil.e("添加成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    @Override
    public List<DraftBean> queryAllDrafInfo() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A fresh empty list is assigned before querying, so an empty table or a failed query
        // returns an empty list rather than null.
        list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + DBContanst.DRAFTLIST_TABLENAME ;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DraftBean musicBean = new DraftBean();
                    // Columns are looked up by name, so their order in the table does not matter.
                    musicBean.setId(cursor.getLong(cursor.getColumnIndex(DBContanst.DRAFT_ID)));
                    musicBean.setType(cursor.getString(cursor.getColumnIndex(DBContanst.DRAFT_TYPE)));
                    musicBean.setTitle(cursor.getString(cursor.getColumnIndex(DBContanst.DRAFT_TITLE)));
                    musicBean.setIntro(cursor.getString(cursor.getColumnIndex(DBContanst.DRAFT_INTRO)));
                    musicBean.setPath(cursor.getString(cursor.getColumnIndex(DBContanst.DRAFT_PATH)));
                    list.add(musicBean);
                } while (cursor.moveToNext());
                LogUtil.e("查询全部记录成功,数量:" + list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Reads from the list kept by the last queryAllDrafInfo call; positions follow that result's
     * order.
     */
    public DraftBean getVideoInfo(int position) {
        return list.get(position);
    }

    @Override
    public synchronized void deleteDrafInfo(String path) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {

            String[] arrayOfString = {path};
            // Removes every row whose path equals the argument, so several drafts sharing a path
            // are all deleted.
            db.delete(DBContanst.DRAFTLIST_TABLENAME, DBContanst.DRAFT_PATH + " = ?", arrayOfString);

            LogUtil.e("删除记录成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public boolean isExists(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean isExists = false;
        Cursor cursor = null;
        try {
            String sql = "select * from " + DBContanst.DRAFTLIST_TABLENAME + " where " + DBContanst.DRAFT_ID + " = ?";
            cursor = db.rawQuery(sql, new String[]{id});
            // True when the query yields at least one row with this draft id; if an exception
            // occurs, the false default is returned.
            isExists = cursor.moveToNext();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return isExists;
    }
}
