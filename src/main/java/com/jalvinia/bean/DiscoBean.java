/*
 * Holds the discovery list: a code, and entries that each give a name, an icon, a type, a link and
 * a count.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 发现页列表（/discovery/list）
 */
public class DiscoBean {

    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * num is an int, so an unset value reads 0. type is a plain string, and no values are
         * enforced here.
         */
        private int num;
        private String type;
        private String link;
        private String name;
        private String icon;

        public int getNum() { return num; }
        public String getType() { return type; }
        public String getLink() { return link; }
        public String getName() { return name; }
        public String getIcon() { return icon; }
    }
}
