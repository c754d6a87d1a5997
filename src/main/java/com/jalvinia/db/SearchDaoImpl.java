/*
 * Keeps search history in the SearchHistoryList table with the same pattern as HisDaoImpl: one
 * shared helper, each call opening and closing the database, exceptions printed and swallowed.
 * Entries are SearchBean title and intro pairs, and the title is the key for lookups and deletes.
 */
package com.jalvinia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvinia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchDaoImpl implements SearchDao {

	private SearchDBHelper dbHelper;
	private static SearchDaoImpl cacheDaoImpl;
	private List<SearchBean> list;

	private SearchDaoImpl(Context context) {
		dbHelper = new SearchDBHelper(context);
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */
	public static SearchDaoImpl getInstance(Context context) {
		// The first call fixes the context used for the helper; later calls return the same
		// instance and ignore their argument.
		if (cacheDaoImpl == null) {
			cacheDaoImpl = new SearchDaoImpl(context);
		}
		return cacheDaoImpl;
	}

	@Override
	public synchronized void addDrafInfo(SearchBean DraftBean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			// Inserts without checking for an existing title, so the same title can be stored more
			// than once unless the caller checks isExists first.
			cv.put(DbContanst.DRAFT_TITLE, DraftBean.getTitle());
			cv.put(DbContanst.DRAFT_INTRO, DraftBean.getIntro());
			db.insert(DbContanst.DRAFTLIST_TABLENAME, null, cv);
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
	public List<SearchBean> queryAllDrafInfo() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		list = new ArrayList<SearchBean>();
		Cursor cursor = null;
		try {
			// Newest entries come first because _id grows with each insert.
			String sql = "select * from " + DbContanst.DRAFTLIST_TABLENAME
					+ " order by _id desc";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SearchBean info = new SearchBean();
					info.setTitle(cursor.getString(cursor
									.getColumnIndex(DbContanst.DRAFT_TITLE)));
					info.setIntro(cursor.getString(cursor.getColumnIndex(DbContanst.DRAFT_INTRO)));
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
	 * Reads the list kept by the last queryAllDrafInfo; that call must come first, and position
	 * must be below its size.
	 */
	public SearchBean getVideoInfo(int position) {
		return list.get(position);
	}

	@Override
	public synchronized void deleteDrafInfo(String title) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Deletes every row whose title equals the argument, so duplicate entries go together.
			String whereClaues = DbContanst.DRAFT_TITLE+" = ?";
			db.delete(DbContanst.DRAFTLIST_TABLENAME, whereClaues,
					new String[] { title });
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
	public boolean isExists(String title) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from " + DbContanst.DRAFTLIST_TABLENAME
					+ " where title = ?";
			cursor = db.rawQuery(sql, new String[] { title });
			// Returns true as soon as one row matches; otherwise, or on an exception, the method
			// returns false.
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
