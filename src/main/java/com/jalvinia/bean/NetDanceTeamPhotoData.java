/*
 * Holds one paged reply of TeamPhotoList entries, each with an id, title, remark, uid, publisher
 * and a list of photo strings. The reply-level errno, msg and version are private, so other code
 * reaches them only through the getters and setters, while page and response stay public fields.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetDanceTeamPhotoData implements Serializable {
    private String errno;
    private String msg;
    private String version;
    /**
     * Serializable, so a NetDanceTeamPhotoData with a non-null page can be serialized.
     */
    public PageEntity page;
    /**
     * Stored as an ArrayList and set only as one, though getResponse widens the type to List; the
     * same object is returned either way.
     */
    public ArrayList<TeamPhotoList> response;

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPage(PageEntity page) {
        this.page = page;
    }

    public void setResponse(ArrayList<TeamPhotoList> response) {
        this.response = response;
    }

    public String getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public String getVersion() {
        return version;
    }

    public PageEntity getPage() {
        return page;
    }

    public List<TeamPhotoList> getResponse() {
        return response;
    }

    /**
     * Serializable like its parent, so a reply holding entries can be written whole.
     */
    public static class TeamPhotoList implements Serializable {

        public int id;
        public String title;
        public String remark;
        public int uid;
        public String publisher;
        /**
         * getPhotos returns this same ArrayList typed as a List, so adding to it changes the
         * entry.
         */
        public ArrayList<String> photos;

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public void setPhotos(ArrayList<String> photos) {
            this.photos = photos;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public int getUid() {
            return uid;
        }

        public String getPublisher() {
            return publisher;
        }

        public List<String> getPhotos() {
            return photos;
        }
    }

    /**
     * Unlike the other PageEntity types, pagesize and page are Strings here, while total and
     * pagecount are ints.
     */
    public static class PageEntity implements Serializable {
        /**
         * Arithmetic on these needs a parse: Integer.parseInt("2") gives 2, and a null or
         * non-numeric value throws NumberFormatException.
         */
        public String pagesize;
        public String page;
        public int total;
        public int pagecount;

        public void setPagesize(String pagesize) {
            this.pagesize = pagesize;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPagecount(int pagecount) {
            this.pagecount = pagecount;
        }

        public String getPagesize() {
            return pagesize;
        }

        public String getPage() {
            return page;
        }

        public int getTotal() {
            return total;
        }

        public int getPagecount() {
            return pagecount;
        }
    }
}
