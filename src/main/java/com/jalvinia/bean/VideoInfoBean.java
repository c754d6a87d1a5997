/*
 * Serializable wrapper that holds one Video in its data field.
 */
package com.jalvinia.bean;

import java.io.Serializable;

/**
 * 精选里面的视频详情页面的数据
 */


public class VideoInfoBean implements Serializable {
    public Video data;
}
