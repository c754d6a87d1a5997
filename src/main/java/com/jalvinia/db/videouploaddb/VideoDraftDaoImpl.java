/*
 * Stores video drafts as rows of the videodraft table in the database opened by the shared
 * VideoShootHelper singleton. Each method asks the helper for a database, runs one insert, delete
 * or query, and closes that database before returning, so no connection is held between calls.
 * Drafts are matched by their file column, not by id: find checks whether any row has the given
 * file, and delete runs its statement only after find returns true. findAll rebuilds a VideoDraft
 * from every row of the table.
 */
package com.jalvinia.db.videouploaddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class VideoDraftDaoImpl implements VideoDraftDao{
    /**
     * Every instance, whatever context it was built with, gets the same helper object from
     * getInstans.
     */
    private final VideoShootHelper helper;

    public VideoDraftDaoImpl(Context context) {
        helper = VideoShootHelper.getInstans(context);
    }

    // 关闭共享的数据库帮助类
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }


    /**
     * 向数据库中的videodraft表添加数据
     */
    @Override
    public void add(VideoDraft videoDraft) {

        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The autoincrement _id key is filled in by SQLite, and the draft's own id goes into a
        // plain text column, so a repeated id is stored again rather than rejected.
        values.put("id", videoDraft.getId());
        values.put("name", videoDraft.getName());
        values.put("file", videoDraft.getFile());

        // 将数据写入videodraft表
        db.insert("videodraft", null, values);
        // 关闭数据库
        db.close();

    }

    /**
     * 删除数据库中的videodraft表的一条数据
     */
    @Override
    public void delete(VideoDraft videoDraft) {
        boolean b = find(videoDraft);
        if (b) {
            SQLiteDatabase db =helper.getWritableDatabase();
            // Removes every row whose file equals the draft's file, so two drafts sharing one file
            // are both deleted.
            db.delete("videodraft", "file = ?", new String[] { videoDraft.getFile() });
            db.close();
        }
    }

    /**
     * 清空videodraft表的数据
     */
    public void delete() {
        SQLiteDatabase db =helper.getWritableDatabase();
        // A null where clause matches all rows, so the table is emptied but kept.
        db.delete("videodraft", null, null);
        db.close();
    }

    @Override
    public void upload(VideoDraft videoDraft) {

    }

    /**
     * 查询videodraft表所有的数据
     */
    @Override
    public List<VideoDraft> findAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("videodraft", null, null, null, null, null, null);
        List<VideoDraft> videoDrafts = new ArrayList<>();

        // 将c游标内的数据取出来加到videoDrafts集合中
        if (c != null) {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String file = c.getString(c.getColumnIndex("file"));
                VideoDraft videoDraft = new VideoDraft(id, name, file);
                videoDrafts.add(videoDraft);
            }
            db.close();
            c.close();
        }
        return videoDrafts;
    }

    /**
     * 查找数据库中的videodraft表是否有该条数据
     */
    @Override
    public boolean find(VideoDraft videoDraft) {

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("videodraft", null,"file = ?", new String[]{videoDraft.getFile()}, null, null, null);
        boolean b = cursor.moveToNext();
        db.close();
        cursor.close();
        return b;
    }

    public boolean find(String file) {

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("videodraft", null,"file = ?", new String[]{file}, null, null, null);
        boolean b = cursor.moveToNext();
        db.close();
        cursor.close();
        return b;
    }
}
