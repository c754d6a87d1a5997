/*
 * The no-argument constructor leaves path null and img false, which is the add tile.
 */
package com.jalvinia.bean;

/**
 * One tile of the photo picker grid: a picked photo (img true, with its path) or the add tile.
 */
public class SelectPhoto {

    private String path;
    private boolean img;

    public SelectPhoto() {
    }

    public SelectPhoto(String path, boolean img) {
        this.path = path;
        this.img = img;
    }

    public String getPath() { return path; }
    public boolean isImg() { return img; }
    /**
     * Only img can change after construction, and path stays fixed.
     */
    public void setImg(boolean img) { this.img = img; }
}
