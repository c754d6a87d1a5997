/*
 * Plain holder for one videohead table row: a text id, an image address, a video download address,
 * a progress count and an isfinish flag. VideoHeadDaoImpl fills it through the five-argument
 * constructor when reading rows and reads its getters when inserting or updating.
 */
package com.jalvinia.db.videouploaddb;

public class VideoHead {

    private String id;
    private String imgurl;
    private String videodownloadurl;
    private int progress;
    /**
     * Stored in the isfinish column; VideoHeadDaoImpl.isExists counts a row only when this is 1.
     */
    private int isFinish;

    public VideoHead(){

    }

    public VideoHead(String id, String imgurl,String videodownloadurl, int progress, int isFinish) {
        this.id = id;
        this.imgurl = imgurl;
        this.videodownloadurl = videodownloadurl;
        this.progress = progress;
        this.isFinish = isFinish;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getVideodownloadurl() {
        return videodownloadurl;
    }

    public void setVideodownloadurl(String videodownloadurl) {
        this.videodownloadurl = videodownloadurl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }
}
