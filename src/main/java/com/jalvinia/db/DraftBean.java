/*
 * Mutable holder for one draft: a long id plus type, title, intro and path strings, filled field
 * by field through setters.
 */
package com.jalvinia.db;

/**
 * A row of the draft table (DraftDBHelper).
 */
public class DraftBean {

    /**
     * id stays 0 until setId is called, so a freshly built DraftBean carries no row id.
     */
    private long id;
    private String type;
    private String title;
    private String intro;
    private String path;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
