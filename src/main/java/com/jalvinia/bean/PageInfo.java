/*
 * Holds the paging figures of a list reply, as in the sample pagesize 10, page 1, total 1,
 * pagecount 1. Only pagecount has a getter; the other fields are read as public fields.
 */
package com.jalvinia.bean;

import java.io.Serializable;

public class PageInfo implements Serializable {


    /**
     * pagesize : 10
     * page : 1
     * total : 1
     * pagecount : 1
     */
    public int pagesize;

    public int page;
    public int total;
    public int pagecount;

    public int getPagecount() {
        return pagecount;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "pagesize=" + pagesize +
                ", page=" + page +
                ", total=" + total +
                ", pagecount=" + pagecount +
                '}';
    }
}
