/*
 * Holds the user's own published videos, together with a join_team flag and its message. Fields
 * mix public members with private ones that have getters, so some values are read directly and
 * others through methods.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 我发布的视频（/user/videos）
 */
public class PubVideoBean {

    private int code;
    private String msg;
    private PubVideo data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public PubVideo getData() { return data; }

    public static class PubVideo {
        private List<VideoEntity> video;
        public boolean join_team;
        private String join_team_msg;

        public List<VideoEntity> getVideo() { return video; }
        public String getJoin_team_msg() { return join_team_msg; }

        public static class VideoEntity {
            public String id;
            public String title;
            public boolean is_icon;
            /**
             * The getter for this field is named is_play(), not isIs_play(). is_play and cause are
             * kept together for each video.
             */
            private boolean is_play;
            private String cause;
            public String comment_count;
            public String play_count;
            /**
             * show_sync_team and thumb are private with getters, while is_icon, title and the
             * counts are public fields.
             */
            private boolean show_sync_team;
            private String thumb;

            public String getId() { return id; }
            public boolean is_play() { return is_play; }
            public String getCause() { return cause; }
            public boolean isShow_sync_team() { return show_sync_team; }
            public String getThumb() { return thumb; }
        }
    }
}
