/*
 * Keeps an in-memory list of download records, mirrored row by row in a SQLite table. Construction
 * loads every row and marks the unfinished ones CANCELLED, since their handlers did not survive.
 * Adding or resuming starts an xUtils download wrapped in ManagerCallBack, which copies state and
 * progress into the record, saves it and then forwards to the caller's callback. The list and
 * DbHelper are shared by all paths; only DbHelper's save and delete are synchronized.
 */
package com.jalvinia.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频和舞曲的下载管理（xUtils 下载管理的做法）：每条下载记录保存在本地数据库 download_music.db，
 * 下载进度和状态随回调更新。
 */
public class DownloadMusicManager {

    private static final String TABLE = "download_music";
    /**
     * Kept in _id order from loadAll, with new records appended, so getDownloadMusicInfo indexes
     * follow insertion order.
     */
    private final List<DownloadMusicInfo> downloadInfoList;
    /**
     * Passed to configRequestThreadPoolSize of each HttpUtils that start creates.
     */
    private final int maxDownloadThread = 3;
    /**
     * Package-visible so DownloadMusicService can tell whether the cached manager belongs to the
     * current application context.
     */
    final Context mContext;
    private final DbHelper db;

    DownloadMusicManager(Context appContext) {
        mContext = appContext;
        db = new DbHelper(appContext);
        // An unknown state name in a stored row makes loadAll, and so this constructor, throw.
        downloadInfoList = db.loadAll();
        // 上次进程结束时未完成的下载记为已暂停，可在下载页继续
        for (DownloadMusicInfo info : downloadInfoList) {
            HttpHandler.State state = info.getState();
            // SUCCESS, FAILURE and CANCELLED rows keep their stored state. The reset here stays in
            // memory only until the record is saved again.
            if (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED || state == HttpHandler.State.LOADING) {
                info.setState(HttpHandler.State.CANCELLED);
            }
        }
    }

    public int getDownloadMusicInfoListCount() {
        return downloadInfoList.size();
    }

    public DownloadMusicInfo getDownloadMusicInfo(int index) {
        return downloadInfoList.get(index);
    }

    /**
     * Builds a record, appends it, saves it to get a row id and starts the download; typeOne and
     * albumId are only stored, never passed to the downloader.
     */
    public void addNewDownload(String url, String fileName, String dateTime, String target,
                               boolean autoResume, boolean autoRename, RequestCallBack<File> callback,
                               String videoUrl, String musicImg, int typeOne, String albumId) throws DbException {
        DownloadMusicInfo info = new DownloadMusicInfo();
        info.setDownloadUrl(url);
        info.setFileName(fileName);
        info.setDateTime(dateTime);
        info.setFileSavePath(target);
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        info.setVideoUrl(videoUrl);
        info.setMusicImg(musicImg);
        info.setTypeOne(typeOne);
        info.setAlbum_id(albumId);
        downloadInfoList.add(info);
        // Saved before start, so the row exists with the default WAITING state; saves made by the
        // callbacks overwrite it later.
        db.save(info);
        start(info, callback);
    }

    /** 已由调用方下载完成的舞曲，记入下载列表 */
    public void addInfo(DownloadMusicInfo info) throws DbException {
        // No duplicate check is made here; isNotNull tells whether a URL is already listed.
        downloadInfoList.add(info);
        db.save(info);
    }

    public void resumeDownload(DownloadMusicInfo info, RequestCallBack<File> callback) throws DbException {
        // start runs first, so the saved row holds the new handler's state rather than the
        // CANCELLED state a paused record had.
        start(info, callback);
        db.save(info);
    }

    public void removeDownload(DownloadMusicInfo info) throws DbException {
        HttpHandler<File> handler = info.getHandler();
        // A finished handler is not cancelled. Removing drops the list entry and the row but
        // leaves any downloaded file on disk.
        if (handler != null && handler.getState() != HttpHandler.State.SUCCESS) {
            handler.cancel();
        }
        downloadInfoList.remove(info);
        db.delete(info);
    }

    public void stopDownload(DownloadMusicInfo info) throws DbException {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && handler.getState() != HttpHandler.State.SUCCESS) {
            handler.cancel();
        }
        // CANCELLED is set directly, not read from the handler, so the saved row reads as paused
        // right away.
        info.setState(HttpHandler.State.CANCELLED);
        db.save(info);
    }

    /** 保存所有记录的当前状态，未完成的记为已暂停 */
    public void backupDownloadInfoList() throws DbException {
        // Records with a live handler take its current state. Records not started in this process
        // keep their in-memory state, which is CANCELLED for loaded unfinished ones.
        for (DownloadMusicInfo info : downloadInfoList) {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState());
            }
            db.save(info);
        }
    }

    /** 已下载完成的舞曲 */
    public List<DownloadMusicInfo> getDownloadMusicSuccessList() {
        List<DownloadMusicInfo> list = new ArrayList<DownloadMusicInfo>();
        for (DownloadMusicInfo info : downloadInfoList) {
            if (info.getTypeOne() == 1 && info.getState() == HttpHandler.State.SUCCESS) {
                list.add(info);
            }
        }
        return list;
    }

    /** 该舞曲已下载完成且文件还在时返回 true，并把本地路径写入 music */
    public boolean isMusicDownloadSuccess(DownloadMusicInfo music) {
        for (DownloadMusicInfo info : downloadInfoList) {
            // Matches by downloadUrl. A successful record whose file was deleted is passed over,
            // and the first match with an existing file supplies the path.
            if (info.getDownloadUrl() != null && info.getDownloadUrl().equals(music.getDownloadUrl())
                    && info.getState() == HttpHandler.State.SUCCESS && new File(info.getFileSavePath()).exists()) {
                music.setFileSavePath(info.getFileSavePath());
                return true;
            }
        }
        return false;
    }

    /** 下载列表中还没有这个地址时返回 true */
    public boolean isNotNull(String url) {
        // Returns false once any record has this URL and true otherwise, including when url is
        // null.
        for (DownloadMusicInfo info : downloadInfoList) {
            if (url != null && url.equals(info.getDownloadUrl())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new HttpUtils is made per download. The record takes the handler's state right after
     * download() returns, so it is current before any callback arrives.
     */
    private void start(DownloadMusicInfo info, RequestCallBack<File> callback) {
        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(maxDownloadThread);
        HttpHandler<File> handler = http.download(info.getDownloadUrl(), info.getFileSavePath(),
                info.isAutoResume(), info.isAutoRename(), new ManagerCallBack(info, callback));
        info.setHandler(handler);
        info.setState(handler.getState());
    }

    /**
     * Each event updates the record and saves it before forwarding, so the table stays current
     * even with no base callback. setBaseCallBack swaps the listener while the record stays bound
     * to this wrapper.
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private final DownloadMusicInfo downloadInfo;
        private RequestCallBack<File> baseCallBack;

        private ManagerCallBack(DownloadMusicInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
            this.downloadInfo = downloadInfo;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        /**
         * Tags live on the base callback, so they follow whichever base is set; with no base, a
         * tag is dropped and null is returned.
         */
        @Override
        public Object getUserTag() {
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) {
                baseCallBack.setUserTag(userTag);
            }
        }

        /**
         * Every onLoading call goes through here, so each progress report costs one database
         * write.
         */
        private void update() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            db.save(downloadInfo);
        }

        @Override
        public void onStart() {
            update();
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onCancelled() {
            // Skips update, so CANCELLED is stored whatever state the handler reports.
            downloadInfo.setState(HttpHandler.State.CANCELLED);
            db.save(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // After a restart, a paused record still shows the last saved counts, for example 300
            // of 1000 bytes.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            update();
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The stored path becomes the file the handler actually wrote.
            if (responseInfo.result != null) {
                downloadInfo.setFileSavePath(responseInfo.result.getAbsolutePath());
            }
            update();
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            update();
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }
    }

    /** 下载记录表；状态按 HttpHandler.State 的名字保存 */
    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Version 1 with an empty onUpgrade: a schema change reaches existing installs only if
            // the version is raised and onUpgrade handles it.
            super(context, "download_music.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns mirror DownloadMusicInfo except handler and play_status. _id holds dbId,
            // booleans are stored as 0 or 1, and state as the enum name.
            db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, state TEXT,"
                    + " downloadUrl TEXT, fileName TEXT, fileSavePath TEXT, progress INTEGER, fileLength INTEGER,"
                    + " autoResume INTEGER, autoRename INTEGER, dateTime TEXT, musicImg TEXT, videoUrl TEXT,"
                    + " typeOne INTEGER, album_id TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        List<DownloadMusicInfo> loadAll() {
            List<DownloadMusicInfo> list = new ArrayList<DownloadMusicInfo>();
            Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
            try {
                while (c.moveToNext()) {
                    DownloadMusicInfo info = new DownloadMusicInfo();
                    info.setDbId(c.getLong(c.getColumnIndexOrThrow("_id")));
                    info.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                    // valueOf throws on a null or unknown name, which aborts the whole load.
                    info.setState(HttpHandler.State.valueOf(c.getString(c.getColumnIndexOrThrow("state"))));
                    info.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("downloadUrl")));
                    info.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
                    info.setFileSavePath(c.getString(c.getColumnIndexOrThrow("fileSavePath")));
                    info.setProgress(c.getLong(c.getColumnIndexOrThrow("progress")));
                    info.setFileLength(c.getLong(c.getColumnIndexOrThrow("fileLength")));
                    info.setAutoResume(c.getInt(c.getColumnIndexOrThrow("autoResume")) == 1);
                    info.setAutoRename(c.getInt(c.getColumnIndexOrThrow("autoRename")) == 1);
                    info.setDateTime(c.getString(c.getColumnIndexOrThrow("dateTime")));
                    info.setMusicImg(c.getString(c.getColumnIndexOrThrow("musicImg")));
                    info.setVideoUrl(c.getString(c.getColumnIndexOrThrow("videoUrl")));
                    info.setTypeOne(c.getInt(c.getColumnIndexOrThrow("typeOne")));
                    info.setAlbum_id(c.getString(c.getColumnIndexOrThrow("album_id")));
                    list.add(info);
                }
            } finally {
                c.close();
            }
            return list;
        }

        /**
         * Inserts when dbId is 0 or less and keeps the new row id; otherwise updates that row. It
         * is synchronized so two concurrent saves of a new record insert only once.
         */
        synchronized void save(DownloadMusicInfo info) {
            ContentValues cv = new ContentValues();
            cv.put("id", info.getId());
            cv.put("state", info.getState().name());
            cv.put("downloadUrl", info.getDownloadUrl());
            cv.put("fileName", info.getFileName());
            cv.put("fileSavePath", info.getFileSavePath());
            cv.put("progress", info.getProgress());
            cv.put("fileLength", info.getFileLength());
            cv.put("autoResume", info.isAutoResume() ? 1 : 0);
            cv.put("autoRename", info.isAutoRename() ? 1 : 0);
            cv.put("dateTime", info.getDateTime());
            cv.put("musicImg", info.getMusicImg());
            cv.put("videoUrl", info.getVideoUrl());
            cv.put("typeOne", info.getTypeOne());
            cv.put("album_id", info.getAlbum_id());
            if (info.getDbId() > 0) {
                getWritableDatabase().update(TABLE, cv, "_id = ?", new String[]{String.valueOf(info.getDbId())});
            } else {
                // insert returns -1 on failure, so the next save tries inserting again.
                info.setDbId(getWritableDatabase().insert(TABLE, null, cv));
            }
        }

        synchronized void delete(DownloadMusicInfo info) {
            getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(info.getDbId())});
        }
    }
}
