/*
 * Holds one feed row as a type tag plus four optional payloads. Callers switch on getModel_type()
 * and read only the matching getMessageN(). Every nested class implements Serializable so the
 * whole row can be passed on as one object, and a nested class without it would make serialization
 * of the row fail at runtime.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a team feed (TEAM_DETIAL data.feed, TEAMDETIAL_PAGE data): model_type 1 join
 * notice (message1), 2 photo post (message2), 3 QR code (message3), 4 team video (message4).
 */
public class FeedEntity implements Serializable {

    /**
     * model_type is an int, so an unset value reads 0, which matches none of the four kinds.
     */
    private int model_type;
    private String send_time;
    private Message1Entity message1;
    private Message2Entity message2;
    private Message3Entity message3;
    private Message4Entity message4;

    public int getModel_type() { return model_type; }
    public String getSend_time() { return send_time; }
    public Message1Entity getMessage1() { return message1; }
    public Message2Entity getMessage2() { return message2; }
    public Message3Entity getMessage3() { return message3; }
    public Message4Entity getMessage4() { return message4; }

    public static class Message1Entity implements Serializable {
        private DataEntity data;
        public DataEntity getData() { return data; }

        public static class DataEntity implements Serializable {
            private String avatar_l, publisher, content;
            public String getAvatar_l() { return avatar_l; }
            public String getPublisher() { return publisher; }
            public String getContent() { return content; }
        }
    }

    public static class Message2Entity implements Serializable {
        private DataEntityX data;
        public DataEntityX getData() { return data; }

        public static class DataEntityX implements Serializable {
            private String avatar_l, publisher, photo_id;
            /**
             * img may hold several pictures for one post grouped under photo_id. Each ImageEntity
             * holds two strings, t_img and s_img.
             */
            private List<ImageEntity> img;
            public String getAvatar_l() { return avatar_l; }
            public String getPublisher() { return publisher; }
            public String getPhoto_id() { return photo_id; }
            public List<ImageEntity> getImg() { return img; }

            public static class ImageEntity implements Serializable {
                private String t_img, s_img;
                public String getT_img() { return t_img; }
                public String getS_img() { return s_img; }
            }
        }
    }

    public static class Message3Entity implements Serializable {
        private DataEntity data;
        public DataEntity getData() { return data; }

        public static class DataEntity implements Serializable {
            private String content, img;
            public String getContent() { return content; }
            public String getImg() { return img; }
        }
    }

    public static class Message4Entity implements Serializable {
        /**
         * msgType sits on the payload itself, separate from model_type, and is kept as a plain
         * string.
         */
        private String msgType;
        private DataEntity data;
        public String getMsgType() { return msgType; }
        public DataEntity getData() { return data; }

        public static class DataEntity implements Serializable {
            /**
             * id is an int while the counts are strings, so the counts need parsing before any
             * arithmetic.
             */
            private int id;
            private String avatar_l, thumb, title, publisher, remark;
            private String like_count, play_count, comment_count, share_count;
            /**
             * is_like is public and mutable, so a like can be reflected on the row without
             * rebuilding it.
             */
            public boolean is_like;
            /**
             * play_url is typed Object, so its shape is not fixed here. Check its runtime type
             * before casting.
             */
            private Object play_url;
            /**
             * A short list of comments, each with a name and a text, that belongs to the video. It
             * is null if never set.
             */
            private List<GuestBook> guestbook;
            public int getId() { return id; }
            public String getAvatar_l() { return avatar_l; }
            public String getThumb() { return thumb; }
            public String getTitle() { return title; }
            public String getPublisher() { return publisher; }
            public String getRemark() { return remark; }
            public String getLike_count() { return like_count; }
            public String getPlay_count() { return play_count; }
            public String getComment_count() { return comment_count; }
            public String getShare_count() { return share_count; }
            public Object getPlay_url() { return play_url; }
            public List<GuestBook> getGuestbook() { return guestbook; }

            public static class GuestBook implements Serializable {
                private String username, content;
                public String getUsername() { return username; }
                public String getContent() { return content; }
            }
        }
    }
}
