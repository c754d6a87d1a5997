/*
 * Holds a Video array response and PageInfo paging on top of BaseData.
 */
package com.jalvinia.bean;

import java.io.Serializable;

public class NetVideoHistoryData extends BaseData implements Serializable {
    public Video[] response;
    public PageInfo page;
}
