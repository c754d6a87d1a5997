/*
 * Carries one page of album data: the paging details in page and a list of NetUserPhoto entries in
 * response, each with an id, a title, a remark and a list of photo strings. Both toString methods
 * build text from these public fields and print null for any field left unset.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册数据
 */
public class NetUserPhotoData extends BaseData implements Serializable{


    /**
     * page : {"pagesize":10,"page":1,"total":1,"pagecount":1}
     */
    public PageInfo page;
    /**
     * id : 134
     * title :
     * remark : 我们的封面
     * photos : [...]
     */
    public ArrayList<NetUserPhoto> response;

    @Override
    public String toString() {
        return "NetUserPhotoData{" +
                "response=" + response +
                ", page=" + page +
                '}';
    }

    public class NetUserPhoto implements Serializable {
        public int id;
        public String title;
        public String remark;
        public ArrayList<String> photos;

        @Override
        public String toString() {
            return "NetUserPhoto{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", remark='" + remark + '\'' +
                    ", photos=" + photos +
                    '}';
        }
    }



}
