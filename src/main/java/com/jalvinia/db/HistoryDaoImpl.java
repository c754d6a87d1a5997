/*
 * Records played videos in the History table through one shared instance built on DBHelper, and
 * reads them back newest first. Each method opens a database handle and closes it in a finally
 * block, so nothing stays open between calls. queryAllVideoInfo stores its result in a field that
 * getVideoInfo indexes, so a query must come before any positional lookup. Deletion and existence
 * checks match on the play URL and video id together, and exceptions are printed rather than
 * thrown.
 */
package com.jalvinia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvinia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryDaoImpl implements HistoryDao {

    /**
     * Result of the most recent queryAllVideoInfo call, replaced on each call.
     */
    private List<VideoBean> list;

    private DBHelper dbHelper;

    private static HistoryDaoImpl cacheDaoImpl;

    /**
     * The first call builds the instance from its context; contexts passed to later calls are
     * ignored.
     */
    public static HistoryDaoImpl getInstance(Context context) {
        if (cacheDaoImpl == null) {
            cacheDaoImpl = new HistoryDaoImpl(context);
        }
        return cacheDaoImpl;
    }

    private HistoryDaoImpl(Context context) {
        dbHelper = new DBHelper(context);
    }

    @Override
    public synchronized void addVideoInfo(VideoBean videoBean) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(DBContanst.VIDEO_ID, videoBean.getId());
            values.put("title", videoBean.getTitle());
            values.put("thumb", videoBean.getThumb());
            values.put("play_url", videoBean.getPlay_url());
            // insertDate is stored but not read back into the bean by queryAllVideoInfo; it only
            // drives the sort order.
            values.put("insertDate", videoBean.getInsertDate());
            db.insert(DBContanst.HISTORYLIST_TABLENAME, null, values);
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
    public VideoBean querySingleMusicInfo(String lcode, String itemCode) {
        // Reads only the first matching row and fills title, thumb and play_url; returns null when
        // no row matches or when any exception occurs.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        VideoBean videoBean = null;
        Cursor cursor = null;
        try {
            String sql = "select * from musiccache where lcode = ? and itemCode = ?";
            cursor = db.rawQuery(sql, new String[]{lcode, itemCode});
            if (cursor != null && cursor.moveToFirst()) {
                videoBean = new VideoBean();
                videoBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                videoBean.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                videoBean.setPlay_url(cursor.getString(cursor.getColumnIndex("play_url")));
                LogUtil.e("查询单个记录成功:" + videoBean.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return videoBean;

    }

    @Override
    public List<VideoBean> queryAllVideoInfo() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorting by insertDate descending puts the most recently added entry first; for
            // example, entries inserted with 100 and 200 come back as 200, then 100.
            String sql = "select * from " + DBContanst.HISTORYLIST_TABLENAME + " order by insertDate desc";
            cursor = db.rawQuery(sql, null);
            // moveToFirst returns false on an empty result, which skips the loop and leaves the
            // list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    VideoBean videoBean = new VideoBean();
                    videoBean.setId(cursor.getString(cursor.getColumnIndex(DBContanst.VIDEO_ID)));
                    videoBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    videoBean.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                    videoBean.setPlay_url(cursor.getString(cursor.getColumnIndex("play_url")));
                    list.add(videoBean);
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
     * Indexes into the last queryAllVideoInfo result, which is in newest-first order.
     */
    public VideoBean getVideoInfo(int position) {
        return list.get(position);
    }

    @Override
    public synchronized void deleteVideoInfo(String playUrl,String videoId) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {

            String[] arrayOfString = {playUrl, videoId};
            // Both conditions must match, so an entry with the same URL but a different video id
            // is kept.
            db.delete(DBContanst.HISTORYLIST_TABLENAME, "play_url = ?"+" and "+DBContanst.VIDEO_ID+" = ?", arrayOfString);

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
    public boolean isExists(String playUrl,String videoId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean isExists = false;
        Cursor cursor = null;
        try {
            String sql = "select * from " + DBContanst.HISTORYLIST_TABLENAME + " where play_url = ?"+" and "+DBContanst.VIDEO_ID+" = ?";
            cursor = db.rawQuery(sql, new String[]{playUrl,videoId});
            // moveToNext on a fresh cursor moves to the first row, so this is true exactly when a
            // matching row exists.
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
