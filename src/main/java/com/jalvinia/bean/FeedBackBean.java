/*
 * Holds feedback entries, each with a writer, a time and a text. quotes reuses the same DataEntity
 * type, so an answer can carry its own quotes.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 意见反馈列表（/feedback/list），quotes 为客服回复
 */
public class FeedBackBean {

    private int code;
    private List<DataEntity> data;

    public int getCode() { return code; }
    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String username;
        private String chstime;
        private String content;
        /**
         * A null quotes means the entry has nothing attached. Because the type refers to itself,
         * the nesting depth is whatever the reply contains.
         */
        private DataEntity quotes;

        public String getUsername() { return username; }
        public String getChstime() { return chstime; }
        public String getContent() { return content; }
        public DataEntity getQuotes() { return quotes; }
    }
}
