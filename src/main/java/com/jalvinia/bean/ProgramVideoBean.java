/*
 * Holds one program's detail. desc gives the program's image, title and text, and list holds the
 * videos as BaseVideoBean rows, so they share the fields of other video lists.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 节目详情：介绍和第一页视频
 */
public class ProgramVideoBean {

    public int code;
    public String msg;
    public DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        public DescEntity desc;
        public List<BaseVideoBean> list;

        public DescEntity getDesc() {
            return desc;
        }

        public List<BaseVideoBean> getList() {
            return list;
        }
    }

    /**
     * Declared directly inside ProgramVideoBean, not inside DataEntity, although only DataEntity
     * refers to it.
     */
    public static class DescEntity {
        public String img;
        public String title;
        public String desc;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }
}
