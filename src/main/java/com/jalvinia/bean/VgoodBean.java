/*
 * Holds the likes reply: a status code and a list of entries, each with an id, a create time, a
 * subject, the liking member's name and image, and the liked video's id and title.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 视频收到的赞（/msg/good）
 */
public class VgoodBean {

    private int code;
    private List<VgoodEntity> data;

    public int getCode() { return code; }
    public List<VgoodEntity> getData() { return data; }

    /**
     * member and video are nested objects, so either is null when the reply omits it; check them
     * before reading their fields.
     */
    public static class VgoodEntity {
        private String id;
        private String create_time;
        private String subject;
        private MemberEntity member;
        private VideoEntity video;

        public String getId() { return id; }
        public String getCreate_time() { return create_time; }
        public String getSubject() { return subject; }
        public MemberEntity getMember() { return member; }
        public VideoEntity getVideo() { return video; }

        public static class MemberEntity {
            private String name;
            private String img;

            public String getName() { return name; }
            public String getImg() { return img; }
        }

        public static class VideoEntity {
            private String id;
            private String title;

            public String getId() { return id; }
            public String getTitle() { return title; }
        }
    }
}
