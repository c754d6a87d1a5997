/*
 * Holds a reply of an int code, a msg and a list of BaseVideoBean; the fields are public and the
 * getters only read them.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 视频列表（推荐视频等）：{code, msg, data:[BaseVideoBean]}
 */
public class VideoListBean {
    public int code;
    public String msg;
    public List<BaseVideoBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<BaseVideoBean> getData() {
        return data;
    }
}
