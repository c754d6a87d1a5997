/*
 * Holds one draft take as three strings, id, name and file. They are given together through the
 * constructor; name and file can also be changed later by setters.
 */
package com.jalvinia.db.videouploaddb;

/**
 * A recorded take kept as a draft: a row of the videodraft table.
 */
public class VideoDraft {

    /**
     * id has no setter, so it can only be given through the three-argument constructor.
     */
    private String id;
    private String name;
    private String file;

    public VideoDraft() {
    }

    public VideoDraft(String id, String name, String file) {
        this.id = id;
        this.name = name;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
