/*
 * Holds a program list reply: a code, a message, and entries that each have an id, a title, a desc
 * and an img as strings. msg has no getter and is read through the public field.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 节目列表
 */
public class ProgramBean {

    public int code;
    public String msg;
    public List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        public String id;
        public String title;
        public String desc;
        public String img;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImg() {
            return img;
        }
    }
}
