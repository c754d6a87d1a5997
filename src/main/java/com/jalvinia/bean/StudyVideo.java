/*
 * code is an int, and each entry keeps id, title, add_time and img as strings. Nothing here parses
 * add_time.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of TEAM_STUDY_DANCE: one page of the team's learn-dance videos.
 */
public class StudyVideo implements Serializable {

    private int code;
    private String msg;
    private List<StudyVideoEntity> data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public List<StudyVideoEntity> getData() { return data; }

    /**
     * Serializable, like its outer class, so a single entry can also be serialized by itself.
     */
    public static class StudyVideoEntity implements Serializable {
        private String id, title, add_time, img;
        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getAdd_time() { return add_time; }
        public String getImg() { return img; }
    }
}
