package com.jalvinia.bean;

import java.io.Serializable;

/**
 * 视频列表中的一个视频
 */
public class BaseVideoBean implements Serializable {

    public String id;
    public String title;
    public String img;
    public String comment_count;
    public String play_count;
    public String team_name;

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
}
