/*
 * Carries a paged list of ScoreGift entries together with errno, msg and version strings. The
 * outer class holds these values and a PageEntity with page size, page number, total and page
 * count. ScoreGift holds one entry's many fields, among them point, surplus, price and an exchange
 * window given as start and end strings. Every field is private with its own public setter and
 * getter, and no accessor checks or converts its value.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable is declared on the outer class only. ScoreGift and PageEntity do not implement it,
 * so Java serialization of an instance with a non-null page, or with any element in response,
 * throws NotSerializableException.
 */
public class ScoreGiftListData implements Serializable {
    /**
     * Stored as text, not a number, so any numeric test has to parse it first and handle null.
     */
    private String errno;
    private String msg;
    private String version;
    private PageEntity page;
    /**
     * Null until setResponse is called. getResponse returns the stored list itself, so edits made
     * through it change this object.
     */
    private List<ScoreGift> response;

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

    public void setResponse(List<ScoreGift> response) {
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

    public List<ScoreGift> getResponse() {
        return response;
    }
    /**
     * Static nested, so it can be created without an outer ScoreGiftListData instance. Its int
     * fields, such as coin, point, surplus and price, read 0 when never set.
     */
    public static class ScoreGift {
        private int id;
        private int cid;
        private String title;
        private String css;
        private String thumb;
        private String keywords;
        private String remark;
        private int block;
        private String url;
        private int sort;
        private int status;
        private int route;
        private String publisher;
        /**
         * These are ints here, whereas VideoDownLoadData declares fields of the same names as
         * long.
         */
        private int addtime;
        private int updatetime;
        private String content;
        private int coin;
        private String groups;
        private String template;
        private int allowcomment;
        private String relation;
        private int point;
        private int surplus;
        private int price;
        private String cover;
        /**
         * The window bounds are kept as strings, so comparing them as times needs parsing first.
         */
        private String exchange_start_time;
        private String exchange_end_time;

        public void setId(int id) {
            this.id = id;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCss(String css) {
            this.css = css;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setBlock(int block) {
            this.block = block;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setRoute(int route) {
            this.route = route;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public void setAddtime(int addtime) {
            this.addtime = addtime;
        }

        public void setUpdatetime(int updatetime) {
            this.updatetime = updatetime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setGroups(String groups) {
            this.groups = groups;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public void setAllowcomment(int allowcomment) {
            this.allowcomment = allowcomment;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public void setSurplus(int surplus) {
            this.surplus = surplus;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setExchange_start_time(String exchange_start_time) {
            this.exchange_start_time = exchange_start_time;
        }

        public void setExchange_end_time(String exchange_end_time) {
            this.exchange_end_time = exchange_end_time;
        }

        /**
         * Declared after the setters, but it is stored, serialized and accessed like the other
         * fields; where it sits in the class has no effect.
         */
        private int exchange_once;

        public void setExchange_once(int exchange_once) {
            this.exchange_once = exchange_once;
        }

        public int getId() {
            return id;
        }

        public int getCid() {
            return cid;
        }

        public String getTitle() {
            return title;
        }

        public String getCss() {
            return css;
        }

        public String getThumb() {
            return thumb;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getRemark() {
            return remark;
        }

        public int getBlock() {
            return block;
        }

        public String getUrl() {
            return url;
        }

        public int getSort() {
            return sort;
        }

        public int getStatus() {
            return status;
        }

        public int getRoute() {
            return route;
        }

        public String getPublisher() {
            return publisher;
        }

        public int getAddtime() {
            return addtime;
        }

        public int getUpdatetime() {
            return updatetime;
        }

        public String getContent() {
            return content;
        }

        public int getCoin() {
            return coin;
        }

        public String getGroups() {
            return groups;
        }

        public String getTemplate() {
            return template;
        }

        public int getAllowcomment() {
            return allowcomment;
        }

        public String getRelation() {
            return relation;
        }

        public int getPoint() {
            return point;
        }

        public int getSurplus() {
            return surplus;
        }

        public int getPrice() {
            return price;
        }

        public String getCover() {
            return cover;
        }

        public String getExchange_start_time() {
            return exchange_start_time;
        }

        public String getExchange_end_time() {
            return exchange_end_time;
        }

        public int getExchange_once() {
            return exchange_once;
        }
    }

    /**
     * Has the same four int fields as ScoreMyGiftListData.PageEntity and
     * VideoDownLoadInfo.PageInfo, but all three are distinct types, so none can be assigned to
     * another.
     */
    public static class PageEntity {
        private int pagesize;
        private int page;
        private int total;
        /**
         * pagecount is stored as given, not computed from total and pagesize. With total 45 and
         * pagesize 20, for example, it reads 3 only if it was set to 3.
         */
        private int pagecount;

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
