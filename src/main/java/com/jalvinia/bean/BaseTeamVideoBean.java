/*
 * A serializable record of one team highlight video, exposed through getters. Every field is a
 * string, including the counts and the ids.
 */
package com.jalvinia.bean;

import java.io.Serializable;

/**
 * 舞队精选视频
 */
public class BaseTeamVideoBean implements Serializable {

    public String id;
    public String title;
    public String thumb;
    /**
     * The counts are text, not numbers, and must be parsed before any arithmetic. An absent value
     * stays null, not 0.
     */
    public String comment_count;
    public String play_count;
    public String song_name;
    public String team_name;
    public String team_id;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getPlay_count() {
        return play_count;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getTeam_name() {
        return team_name;
    }

    public String getTeam_id() {
        return team_id;
    }
}
