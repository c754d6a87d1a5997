/*
 * Reads and writes the videohead table through the shared VideoShootHelper, opening a database for
 * each call and closing it before returning. Rows are identified by their videodownloadurl column,
 * and the _id key is never read here. Values are bound as parameters, so addresses containing
 * quotes need no escaping.
 */
package com.jalvinia.db.videouploaddb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class VideoHeadDaoImpl implements VideoHeadDao {

    private VideoShootHelper helper;

    public VideoHeadDaoImpl(Context context) {
        helper = VideoShootHelper.getInstans(context);
    }

    @Override
    public void addVideoHead(VideoHead videoHead) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(
                "insert into videohead(id,imgurl,videodownloadurl,progress,isfinish) values (?,?,?,?,?)",

                new Object[] {videoHead.getId(),videoHead.getImgurl(),videoHead.getVideodownloadurl(),videoHead.getProgress(),videoHead.getIsFinish()});

        db.close();
    }

    @Override
    public List<VideoHead> queryAllVideoHead() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // select * also returns the _id column, but only the five named columns are copied into
        // each VideoHead.
        Cursor cursor = db.rawQuery("select * from videohead", null);
        List<VideoHead> fileInfos = new ArrayList<VideoHead>();
        while (cursor.moveToNext()) {
            VideoHead fileInfo = new VideoHead(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor
                    .getColumnIndex("imgurl")), cursor.getString(cursor
                    .getColumnIndex("videodownloadurl")), cursor.getInt(cursor.getColumnIndex("progress")),
                    cursor.getInt(cursor.getColumnIndex("isfinish")));
            fileInfos.add(fileInfo);
        }
        db.close();
        cursor.close();
        return fileInfos;
    }

    @Override
    public void deleteVideoHead(String videoheaddownloadurl) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row with that address; an unknown address deletes nothing and raises no
        // error.
        db.execSQL("delete from videohead where videodownloadurl = ?", new Object[] { videoheaddownloadurl });
        db.close();
    }

    @Override
    public boolean isExists(String videoheaddownloadurl) {
        SQLiteDatabase dpHelp = helper.getReadableDatabase();
        // Only rows marked finished count: a row with isfinish 0 for the same address makes this
        // return false.
        Cursor cursor = dpHelp.rawQuery("select * from videohead where videodownloadurl = ? and isfinish = ?",
                new String[] { videoheaddownloadurl, "1" });
        boolean isExists = cursor.moveToNext();
        dpHelp.close();
        cursor.close();
        return isExists;
    }

    @Override
    public void updataVideoHead(VideoHead videoHead) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only isfinish changes; the progress and other fields of the passed VideoHead are not
        // written, and every row with that address is updated.
        db.execSQL("update videohead set isfinish = ? where videodownloadurl = ?", new Object[] { videoHead.getIsFinish(), videoHead.getVideodownloadurl() });
        db.close();

    }

    @Override
    public void updataVideoHead(String videoheaddownloadurl, int finish) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update videohead set isfinish = ? where videodownloadurl = ?", new Object[] { finish, videoheaddownloadurl });
        db.close();
    }
}
