/*
 * Holds a paged reply of string errno, msg, a PageInfo and an ArrayList of Video. response has no
 * getter, so callers read the public field directly.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Paged video list response (errno "0" = ok), same envelope as MusicData.
 */
public class VideoData implements Serializable {

    public String errno;
    public String msg;
    public PageInfo page;
    public ArrayList<Video> response;

    public String getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public PageInfo getPage() {
        return page;
    }
}
