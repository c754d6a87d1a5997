/*
 * Holds a parsed reply of an int code, a msg and a list of entries, each with id, name and img
 * strings. The fields are public, so a parser can fill them directly, and the getters only read
 * them back.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 名师列表
 */
public class TeachListBean {

    public int code;
    public String msg;
    public List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        public String id;
        public String name;
        public String img;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }
    }
}
