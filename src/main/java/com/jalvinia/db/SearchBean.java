/*
 * Mutable holder for one search-history entry: a title string and an intro string, set and read
 * through plain accessors.
 */
package com.jalvinia.db;

/**
 * 一条搜索历史：关键词与说明
 */
public class SearchBean {

    private String title;
    private String intro;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
}
