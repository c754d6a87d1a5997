/*
 * Wraps a single Video object in response, on top of BaseData.
 */
package com.jalvinia.bean;

import java.io.Serializable;

/**
 * 专题视频数据
 */
public class SpecialDetialItem extends BaseData implements Serializable {

    public Video response;

}
