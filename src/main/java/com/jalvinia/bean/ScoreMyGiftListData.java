/*
 * Carries a page of MyGiftInfo records with errno, msg and version strings and its own PageEntity.
 * Unlike ScoreGiftListData, every field here is public, so callers can read or write fields
 * directly as well as through the setters and getters, which only store and return. MyGiftInfo
 * holds int fields such as id, orderid, point, uid, status and addressid, int times addtime and
 * post_time, and strings such as datetime, post_datetime, snid, note and express.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable is declared on the outer class only. MyGiftInfo and PageEntity do not implement it,
 * so Java serialization of an instance holding either throws NotSerializableException.
 */
public class ScoreMyGiftListData implements Serializable {
    public String errno;
    public String msg;
    public String version;
    public PageEntity page;
    /**
     * Public and mutable: getResponse returns this same list. Assigning the field directly has the
     * same effect as setResponse, since the setter adds no logic.
     */
    public List<MyGiftInfo> response;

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

    public void setResponse(List<MyGiftInfo> response) {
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

    public List<MyGiftInfo> getResponse() {
        return response;
    }
    /**
     * Static nested, so it holds no reference to an enclosing ScoreMyGiftListData.
     */
    public static class MyGiftInfo {
        public int id;
        public int orderid;
        public String remark;
        public int point;
        public int uid;
        public int addtime;
        public String ip;
        public int status;
        public String datetime;
        /**
         * An int that reads 0 when never set, so 0 cannot mark a missing value on its own.
         */
        public int addressid;
        public String snid;
        public String thumb;
        public String url;
        public String post_datetime;
        public int post_time;
        public String note;
        public String express;

        public void setOrderid(int orderid) {
            this.orderid = orderid;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setAddtime(int addtime) {
            this.addtime = addtime;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setAddressid(int addressid) {
            this.addressid = addressid;
        }

        public void setPost_time(int post_time) {
            this.post_time = post_time;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setExpress(String express) { this.express = express; }

        public void setSnid(String snid) {
            this.snid = snid;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public void setPost_datetime(String post_datetime) {
            this.post_datetime = post_datetime;
        }

        public int getOrderid() {
            return orderid;
        }

        public int getId() {
            return id;
        }

        public String getRemark() {
            return remark;
        }

        public int getPoint() {
            return point;
        }

        public int getUid() {
            return uid;
        }

        public int getAddtime() {
            return addtime;
        }

        public String getIp() {
            return ip;
        }

        public int getStatus() {
            return status;
        }

        public int getAddressid() {
            return addressid;
        }

        public int getPost_time() {
            return post_time;
        }

        public String getThumb() {
            return thumb;
        }

        public String getExpress() { return express; }

        public String getSnid() {
            return snid;
        }

        public String getNote() {
            return note;
        }

        public String getUrl() {
            return url;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getPost_datetime() {
            return post_datetime;
        }
    }

    /**
     * Same shape as ScoreGiftListData.PageEntity, but with public fields; the two are separate
     * types.
     */
    public static class PageEntity {
        public int pagesize;
        public int page;
        public int total;
        public int pagecount;

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPagecount(int pagecount) {
            this.pagecount = pagecount;
        }

        public int getPagesize() {
            return pagesize;
        }

        public int getPage() {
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
