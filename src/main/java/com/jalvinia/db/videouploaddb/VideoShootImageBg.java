/*
 * Plain holder for one videoshoot table row: a text id, an image address, an image download
 * address, a progress count and an isfinish flag. VideoShootDaoImpl builds it through the
 * five-argument constructor from query rows and reads its getters for inserts and updates.
 */
package com.jalvinia.db.videouploaddb;

public class VideoShootImageBg {


    private String id;
    private String imageUrl;
    private String imageDownloadUrl;
    private int progress;
    /**
     * Stored in the isfinish column; VideoShootDaoImpl.isExists counts a row only when this is 1.
     */
    private int isfinish;

    public VideoShootImageBg() {

    }

    public VideoShootImageBg(String id, String imageUrl,String imageDownloadUrl, int progress, int isfinish) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageDownloadUrl = imageDownloadUrl;
        this.progress = progress;
        this.isfinish = isfinish;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageDownloadUrl() {
        return imageDownloadUrl;
    }

    public void setImageDownloadUrl(String imageDownloadUrl) {
        this.imageDownloadUrl = imageDownloadUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getIsfinish() {
        return isfinish;
    }

    public void setIsfinish(int isfinish) {
        this.isfinish = isfinish;
    }
}
