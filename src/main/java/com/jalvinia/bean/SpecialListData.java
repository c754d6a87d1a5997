/*
 * Holds a topic list: errno as a string, and entries with a numeric cid, a name and an icon. Only
 * Special is Serializable, so single entries can be serialized on their own.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专题列表
 */
public class SpecialListData {

    public String errno;
    public String msg;
    public ArrayList<Special> response;

    public String getErrno() {
        return errno;
    }

    public static class Special implements Serializable {
        public int cid;
        public String name;
        public String icon;

        public int getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }
    }
}
