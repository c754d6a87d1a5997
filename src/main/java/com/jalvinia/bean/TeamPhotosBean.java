/*
 * Holds a list of photo entries, each with two image URL strings, t_img and s_img. No status code
 * or msg is kept, only the data list.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A team's photos; PhotoViewActivity shows each one's big image (s_img).
 */
public class TeamPhotosBean implements Serializable {

    private List<PhotoEntity> data;

    public List<PhotoEntity> getData() { return data; }

    public static class PhotoEntity implements Serializable {
        private String t_img, s_img;
        public String getT_img() { return t_img; }
        public String getS_img() { return s_img; }
    }
}
