/*
 * Holds one download record: the URL, save path, progress and length, the flags passed to the
 * downloader, display fields, and a typeOne that marks the kind of record. DownloadMusicManager
 * creates these, saves them as table rows and updates state and progress from the download
 * callbacks. The live HttpHandler is transient, so a serialized copy carries no handler, only the
 * last state.
 */
package com.jalvinia.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.Serializable;

/**
 * 一条下载记录（视频 typeOne=2 或舞曲 typeOne=1），由 DownloadMusicManager 保存在本地数据库
 */
public class DownloadMusicInfo implements Serializable {
    /**
     * Table row id: 0 means not yet inserted. DownloadMusicManager's save inserts the row and sets
     * this value, then updates that row on later saves.
     */
    private long dbId;
    private int id;
    /**
     * Null until a download is started; records loaded from the table get one only when resumed.
     */
    private transient HttpHandler<File> handler;
    /**
     * New records start as WAITING; loaded records take the state name stored in the table.
     */
    private HttpHandler.State state = HttpHandler.State.WAITING;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * progress and fileLength hold the current and total byte counts reported by the download
     * callback.
     */
    private long progress;
    private long fileLength;
    /**
     * autoResume and autoRename are passed straight to HttpUtils.download and stored in the table
     * as 1 or 0.
     */
    private boolean autoResume;
    private boolean autoRename;
    private String dateTime;
    private String musicImg;
    private String videoUrl;
    private int typeOne;
    private String album_id;
    /**
     * play_status is never written to or read from the download table, so it does not survive a
     * restart.
     */
    private int play_status;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMusicImg() {
        return musicImg;
    }

    public void setMusicImg(String musicImg) {
        this.musicImg = musicImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getTypeOne() {
        return typeOne;
    }

    public void setTypeOne(int typeOne) {
        this.typeOne = typeOne;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public int getPlay_status() {
        return play_status;
    }

    public void setPlay_status(int play_status) {
        this.play_status = play_status;
    }
}
