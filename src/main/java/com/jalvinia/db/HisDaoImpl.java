/*
 * Stores and reads viewing history in the History table through one shared HisDBHelper. Each
 * public method opens the database, does one insert, query or delete, and closes it in finally, so
 * no connection is held between calls. Errors are printed and swallowed: add and delete return
 * normally, a query returns the rows read so far, and isExists returns false.
 */
package com.jalvinia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HisDaoImpl implements HisDao {

	private HisDBHelper dbHelper;
	private static HisDaoImpl cacheDaoImpl;
	/**
	 * Result of the latest queryAllVideoInfo call; replaced by a new list on each call and null
	 * before the first.
	 */
	private List<BaseVideoBean> list;

	private HisDaoImpl(Context context) {
		dbHelper = new HisDBHelper(context);
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */
	public static HisDaoImpl getInstance(Context context) {
		// The first call creates the instance with the given context; later calls return it and
		// ignore their context argument.
		if (cacheDaoImpl == null) {
			cacheDaoImpl = new HisDaoImpl(context);
		}
		return cacheDaoImpl;
	}

	@Override
	public synchronized void addVideoInfo(BaseVideoBean bean) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			// The video id is stored as text in the id column with no duplicate check, so callers
			// wanting one row per video test isExists first.
			cv.put(DbContanst.VIDEO_ID, bean.getId());
			cv.put("title", bean.getTitle());
			cv.put("commentcount", bean.getComment_count());
			cv.put("playcount", bean.getPlay_count());
			cv.put("pubtime", bean.getPub_time());
			cv.put("img", bean.getImg());
			db.insert(DbContanst.HISTORYLIST_TABLENAME, null, cv);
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
	public List<BaseVideoBean> queryAllVideoInfo() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		list = new ArrayList<BaseVideoBean>();
		Cursor cursor = null;
		try {
			// Sorting by _id descending puts the newest insert first: rows inserted as A, B, C get
			// _id 1, 2, 3 and come back C, B, A.
			String sql = "select * from " + DbContanst.HISTORYLIST_TABLENAME
					+ " order by _id desc";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					BaseVideoBean info = new BaseVideoBean();
					info.setId(cursor.getString(cursor
									.getColumnIndex(DbContanst.VIDEO_ID)));
					info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					info.setComment_count(cursor.getString(cursor.getColumnIndex("commentcount")));
					info.setPlay_count(cursor.getString(cursor.getColumnIndex("playcount")));
					info.setPub_time(cursor.getString(cursor.getColumnIndex("pubtime")));
					info.setImg(cursor.getString(cursor.getColumnIndex("img")));
					list.add(info);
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
	 * Indexes the list from the last queryAllVideoInfo, so that call must come first and position
	 * must be below its size.
	 */
	public BaseVideoBean getVideoInfo(int position) {
		return list.get(position);
	}

	@Override
	public synchronized void deleteVideoInfo(String ivideoId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The id is bound as an argument and matched as text; every row with that id is
			// removed, duplicates included.
			String whereClaues = "id = ?";
			db.delete(DbContanst.HISTORYLIST_TABLENAME, whereClaues,
					new String[] { ivideoId });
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
	public boolean isExists(String ivideoId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from " + DbContanst.HISTORYLIST_TABLENAME
					+ " where id = ?";
			cursor = db.rawQuery(sql, new String[] { ivideoId });
			// Any matching row gives true; no rows, or an exception, falls through to false.
			if (cursor.moveToNext()) {
				return true;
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
		return false;
	}
}
