/*
 * Handles the videoshoot table the same way VideoHeadDaoImpl handles videohead, mapping its rows
 * to VideoShootImageBg objects. Rows are identified by imgurl rather than by the download address.
 * Each call opens a database from the shared VideoShootHelper and closes it before returning.
 */
package com.jalvinia.db.videouploaddb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class VideoShootDaoImpl implements VideoShootDao{

    private VideoShootHelper videoShootHelper;

    public VideoShootDaoImpl(Context context) {
        videoShootHelper = VideoShootHelper.getInstans(context);
    }

    @Override
    public void addImage(VideoShootImageBg videoShootImageBg) {
        SQLiteDatabase db = videoShootHelper.getWritableDatabase();
        // The getter order must match the column list: id, imgurl, imgdownloadurl, progress,
        // isfinish.
        db.execSQL(
                "insert into videoshoot(id,imgurl,imgdownloadurl,progress,isfinish) values (?,?,?,?,?)",

                new Object[] {videoShootImageBg.getId(),videoShootImageBg.getImageUrl(),videoShootImageBg.getImageDownloadUrl(),videoShootImageBg.getProgress(),videoShootImageBg.getIsfinish()});

        db.close();
    }

    @Override
    public List<VideoShootImageBg> queryAllVideoInfo() {
        SQLiteDatabase db = videoShootHelper.getWritableDatabase();
        // select * also returns _id, which is not copied into the objects.
        Cursor cursor = db.rawQuery("select * from videoshoot", null);
        List<VideoShootImageBg> fileInfos = new ArrayList<VideoShootImageBg>();
        while (cursor.moveToNext()) {
            VideoShootImageBg fileInfo = new VideoShootImageBg(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor
                    .getColumnIndex("imgurl")), cursor.getString(cursor
                    .getColumnIndex("imgdownloadurl")), cursor.getInt(cursor.getColumnIndex("progress")),
                    cursor.getInt(cursor.getColumnIndex("isfinish")));
            fileInfos.add(fileInfo);
        }
        db.close();
        cursor.close();
        return fileInfos;
    }

    @Override
    public void deleteImage(String imgurl) {
        SQLiteDatabase db =videoShootHelper.getWritableDatabase();
        db.execSQL("delete from videoshoot where imgurl = ?", new Object[] { imgurl });
        db.close();
    }

    @Override
    public boolean isExists(String imgurl) {
        boolean result = false;
        SQLiteDatabase db =videoShootHelper.getWritableDatabase();
        // The finished value 1 is written into the SQL, so only imgurl is bound; an unfinished row
        // for the same image reports false.
        String query = "select * from videoshoot where imgurl = ? and isfinish = 1";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[] { imgurl });
            result= cursor.moveToNext();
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
        return result;
    }

    @Override
    public void updataImage(VideoShootImageBg videoShootImageBg) {
        SQLiteDatabase db = videoShootHelper.getWritableDatabase();
        // Changes only isfinish for every row with that imgurl; the progress held in the object is
        // not stored.
        db.execSQL("update videoshoot set isfinish = ? where imgurl = ?", new Object[] { videoShootImageBg.getIsfinish(), videoShootImageBg.getImageUrl() });
        db.close();
    }

    @Override
    public void updataImage(String imageurl, int finish) {
        SQLiteDatabase db = videoShootHelper.getWritableDatabase();
        db.execSQL("update videoshoot set isfinish = ? where imgurl = ?", new Object[] { finish, imageurl });
        db.close();
    }
}
