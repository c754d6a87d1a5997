/*
 * Holds system messages. Each carries a type string, a subject, a time, a content block with two
 * links, an image and a title, and a sender member with an image and a name. All fields are
 * private and read only through getters.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 系统消息（/msg/system），type "11" 为视频消息
 */
public class SysmsgBean {

    private int code;
    private List<MsgEntity> data;

    public int getCode() { return code; }
    public List<MsgEntity> getData() { return data; }

    public static class MsgEntity {
        private String id;
        /**
         * type is a string, so a check for "11" must use equals, not ==.
         */
        private String type;
        private String subject;
        private String create_time;
        private ContentEntity content;
        private MemberEntity member;

        public String getId() { return id; }
        public String getType() { return type; }
        public String getSubject() { return subject; }
        public String getCreate_time() { return create_time; }
        public ContentEntity getContent() { return content; }
        public MemberEntity getMember() { return member; }

        public static class ContentEntity {
            /**
             * link_app and link_web are plain strings, and nothing here checks that either one is
             * present.
             */
            private String link_app;
            private String link_web;
            private String image;
            private String title;

            public String getLink_app() { return link_app; }
            public String getLink_web() { return link_web; }
            public String getImage() { return image; }
            public String getTitle() { return title; }
        }

        public static class MemberEntity {
            private String img;
            private String name;

            public String getImg() { return img; }
            public String getName() { return name; }
        }
    }
}
