/*
 * Holds one paged reply of DanceMusic entries: errno, msg and version as strings, a PageEntity
 * with the paging counters, and the response list. Every field is public, with plain setter and
 * getter pairs that store and return references unchanged. All three classes are Serializable, so
 * the whole reply, with its page and entries, can go through Java serialization.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

public class DanceMusicData implements Serializable {

    public String errno;
    public String msg;
    public String version;

    /**
     * Paging info for this response.
     */
    public PageEntity page;

    /**
     * Null until set; getResponse hands back this same list, so edits made by a caller change this
     * object.
     */
    public List<DanceMusic> response ;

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

    public void setResponse(List<DanceMusic> response) {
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

    public List<DanceMusic> getResponse() {
        return response;
    }

    /**
     * A nested type of its own, separate from MusicData.PageEntity despite matching fields, so an
     * instance of one can't be assigned to the other.
     */
    public static class PageEntity implements Serializable {
        /**
         * All four paging values are ints here and stay 0 until set.
         */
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

    /**
     * One entry of the reply; every numeric field is an int, and the two api_*_url strings are
     * stored as given, without parsing.
     */
    public static class DanceMusic  implements Serializable {
        public int id;
        public int cid;
        public String title;
        public String alias;
        public String thumb;
        public String tags_genre;
        public String singer;
        public int view_count;
        /**
         * Kept as a raw int; nothing in this class converts it to a date.
         */
        public int addtime;
        public String api_songlist_url;
        public String api_videolist_url;
        /**
         * song_count and video_count are plain ints, independent of any list in this class;
         * nothing keeps them in step with a fetched list.
         */
        public int song_count;
        public int video_count;

        public int getVideo_count() {
            return video_count;
        }

        public void setVideo_count(int video_count) {
            this.video_count = video_count;
        }

        public int getSong_count() {
            return song_count;
        }

        public void setSong_count(int song_count) {
            this.song_count = song_count;
        }

        /**
         * The setters and getters below do no checking, so negative counts or null strings are
         * stored as given.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setTags_genre(String tags_genre) {
            this.tags_genre = tags_genre;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public void setView_count(int view_count) {
            this.view_count = view_count;
        }

        public void setAddtime(int addtime) {
            this.addtime = addtime;
        }

        public void setApi_songlist_url(String api_songlist_url) {
            this.api_songlist_url = api_songlist_url;
        }

        public void setApi_videolist_url(String api_videolist_url) {
            this.api_videolist_url = api_videolist_url;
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

        public String getAlias() {
            return alias;
        }

        public String getThumb() {
            return thumb;
        }

        public String getTags_genre() {
            return tags_genre;
        }

        public String getSinger() {
            return singer;
        }

        public int getView_count() {
            return view_count;
        }

        public int getAddtime() {
            return addtime;
        }

        public String getApi_songlist_url() {
            return api_songlist_url;
        }

        public String getApi_videolist_url() {
            return api_videolist_url;
        }
    }
}
