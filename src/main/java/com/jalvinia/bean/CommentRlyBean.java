/*
 * Models the reply as a tree. Each entry names a video, the member who wrote it, and a content
 * block whose guestbook holds the comment text and, one level down, a nested reply with its own id
 * and info. All fields are private with getters, and only is_reply also has a setter.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 我的视频收到的评论/回复（/comment/reply_list）
 */
public class CommentRlyBean {

    private int code;
    private List<CommentRlyEntity> data;

    public int getCode() { return code; }
    public List<CommentRlyEntity> getData() { return data; }

    public static class CommentRlyEntity {
        private String id;
        private String create_time;
        /**
         * is_reply is a string flag, not a boolean. Its setter is the only way to change an entry
         * in memory after it has been read.
         */
        private String is_reply;
        private VideoEntity video;
        private MemberEntity member;
        private ContentEntity content;

        public String getId() { return id; }
        public String getCreate_time() { return create_time; }
        public String getIs_reply() { return is_reply; }
        public void setIs_reply(String is_reply) { this.is_reply = is_reply; }
        public VideoEntity getVideo() { return video; }
        public MemberEntity getMember() { return member; }
        public ContentEntity getContent() { return content; }

        public static class VideoEntity {
            private String id;
            private String title;

            public String getId() { return id; }
            public String getTitle() { return title; }
        }

        public static class MemberEntity {
            private String name;
            private String img;
            private String uid;

            public String getName() { return name; }
            public String getImg() { return img; }
            public String getUid() { return uid; }
        }

        public static class ContentEntity {
            /**
             * Reading the text means walking getContent().getGuestbook().getInfo(). Any link in
             * that chain is null if it was never set, so check each one.
             */
            private GuestbookEntity guestbook;

            public GuestbookEntity getGuestbook() { return guestbook; }

            public static class GuestbookEntity {
                private String id;
                private String info;
                /**
                 * reply is a second level under the guestbook, with its own id and info, and is
                 * null when absent.
                 */
                private ReplyEntity reply;

                public String getId() { return id; }
                public String getInfo() { return info; }
                public ReplyEntity getReply() { return reply; }

                public static class ReplyEntity {
                    private String id;
                    private String info;

                    public String getId() { return id; }
                    public String getInfo() { return info; }
                }
            }
        }
    }
}
