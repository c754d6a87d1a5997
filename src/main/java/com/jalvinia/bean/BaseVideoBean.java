/*
 * A serializable record of one video in a list, with setters so that rows can also be built in
 * code. A row can instead carry an AdItem, which makes it an ad slot in the same list.
 */
package com.jalvinia.bean;

import java.io.Serializable;

import cn.valvorix.ad.sdk.AdItem;

/**
 * 视频列表中的一个视频
 */
public class BaseVideoBean implements Serializable {

    /**
     * The id, the image and the counts are all strings, and the counts must be parsed before any
     * arithmetic.
     */
    public String id;
    public String title;
    public String img;
    public String comment_count;
    public String play_count;
    public String team_name;
    /**
     * pub_time is stored exactly as given. No format is checked here.
     */
    public String pub_time;
    /** A native ad shown in a video list in place of a video. */
    public transient AdItem adItem;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getPlay_count() {
        return play_count;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public void setPlay_count(String play_count) {
        this.play_count = play_count;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public String getPub_time() {
        return pub_time;
    }

    /**
     * adItem is transient, so a bean that passes through Java serialization comes back with a null
     * ad and carries only its video fields.
     */
    public AdItem getAdItem() {
        return adItem;
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }
}
