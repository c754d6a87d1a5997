/*
 * Creates and versions the database schema in steps. onCreate makes videoshoot, then replays the
 * upgrade steps from version 1, so fresh and upgraded installs end up with the same tables. Every
 * DAO implementation obtains the one lazily created instance through getInstans.
 */
package com.jalvinia.db.videouploaddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the jalvinia.db file holding the videoshoot, videohead and videodraft tables.
 */
public class VideoShootHelper extends SQLiteOpenHelper{
    // 设置版本
    private static final int VERSION = 3;
    private static final String DB_NAME = "jalvinia.db";
    // 创建的表名
    private static final String TAB_NAME = "videoshoot";
    // 本身的对象
    private static VideoShootHelper helper = null;

    // 一个参数的构造方法
    private VideoShootHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    // 单例模式，只允许有一个对象创建
    public static VideoShootHelper getInstans(Context context) {
        if (helper == null) {
            // The first caller's context is the one kept; contexts passed on later calls are
            // ignored.
            helper = new VideoShootHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String historyTable = "CREATE TABLE " + TAB_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",id TEXT,imgurl TEXT,imgdownloadurl TEXT,progress INTEGER,isfinish INTEGER)";

        db.execSQL(historyTable);
        // 创建后续版本新增的表
        onUpgrade(db, 1, 3);
    }

    /**
     * 更新数据库 应作以下检查：
     *
     * 版本老旧的用户需要的更新是哪些？添加表？ 删除表？ 更新索引？
     *
     * 你的更新语句成功了么？
     *
     * 如果表结构改变，是否有相应的逻辑来处理这些变更？
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass applies the step that leaves version i: upgrading from 2 to 3 runs only i = 2
        // and adds videodraft, while going from 1 to 3 runs i = 1 and then i = 2.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 1:
                    //发帖-视频
                    String sql = "CREATE TABLE IF NOT EXISTS  videohead(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,imgurl TEXT,videodownloadurl TEXT,progress INTEGER,isfinish INTEGER)";
                    db.execSQL(sql);
                    break;
                case 2:
                    //视频草稿夹
                    String draft = "CREATE TABLE IF NOT EXISTS videodraft(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, file TEXT, name TEXT)";
                    db.execSQL(draft);
                    break;
                default:
                    break;
            }
        }
    }

}
