/*
 * Holds the promotion list: each entry gives a title, an image file, a target url and keywords,
 * all as strings. errno and msg are public fields with no getters, and only the list has one.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 推广位（广告条）列表
 */
public class HomePromoteList {

    public String errno;
    public String msg;
    public List<PromoteData> response;

    public List<PromoteData> getResponse() {
        return response;
    }

    public static class PromoteData {
        public String title;
        public String file;
        public String url;
        public String keywords;

        public String getTitle() {
            return title;
        }

        public String getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        public String getKeywords() {
            return keywords;
        }
    }
}
