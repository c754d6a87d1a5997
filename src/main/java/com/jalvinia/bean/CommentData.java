/*
 * Holds one page of comments. Each comment may carry quoted entries that have their own name, text
 * and time.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 视频评论列表：{code, msg, data:[CommentEntity]}，quotes 为被回复的评论
 */
public class CommentData {
    public int code;
    public String msg;
    public List<CommentEntity> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class CommentEntity {
        public String id;
        public String typeid;
        public String avatar;
        public String username;
        public String content;
        public String chstime;
        /**
         * like_count is an int while the other comment fields are strings, so an unset value keeps
         * the Java default of 0, not null.
         */
        public int like_count;
        /**
         * The field is null if it was never set, so check it before iterating.
         */
        public List<QuotesEntity> quotes;

        public String getId() {
            return id;
        }

        public String getTypeid() {
            return typeid;
        }

        public String getUsername() {
            return username;
        }
    }

    public static class QuotesEntity {
        public String username;
        public String content;
        public String chstime;
    }
}
