/*
 * Holds one paged reply of MusicEntity records: errno, msg and version strings, a PageEntity with
 * paging counters, and the response list. Each field is public, and its setter and getter store
 * and return the value as is, with no validation or copying. Because the outer class and both
 * nested classes are Serializable, a whole reply can be written with Java serialization; a List
 * implementation in response that is not serializable would make that fail.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

public class MusicData implements Serializable {

    /**
     * These three are strings here, while BaseData keeps errno as an int; MusicData does not
     * extend BaseData.
     */
    public String errno;
    public String msg;
    public String version;

    /**
     * Paging data for this response; Serializable like the rest of MusicData.
     */
    public PageEntity page;

    /**
     * Null until set; getResponse returns this same list, so a caller adding or removing entries
     * changes the reply itself.
     */
    public List<MusicEntity> response;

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

    public void setResponse(List<MusicEntity> response) {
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

    public List<MusicEntity> getResponse() {
        return response;
    }

    /**
     * A separate type from DanceMusicData.PageEntity, with the same four int fields; each value is
     * 0 until set.
     */
    public static class PageEntity implements Serializable {
        public int pagesize;
        public int page;
        public int total;
        /**
         * pagecount and total are stored independently; nothing checks that pagecount agrees with
         * total and pagesize.
         */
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
     * One record; it is static nested, so instances need no enclosing MusicData and can be
     * serialized on their own.
     */
    public static class MusicEntity implements Serializable {
        public int id;
        public int album_id;
        /**
         * Kept as a raw string; nothing in this class interprets it.
         */
        public String status_status;
        public int cid;
        public String title;
        public String alias;
        /**
         * A field of the entry, unrelated to the outer MusicData.version; getVersion on an entity
         * returns this one.
         */
        public String version;
        public String remark;
        public String thumb;
        public String tags_genre;
        public String quality;
        public String singer;
        public String composer;
        public String lyricist;
        /**
         * The lyrics sit in two string fields, lyric_txt and lyric_lrc, stored independently;
         * setting one leaves the other untouched.
         */
        public String lyric_txt;
        public String lyric_lrc;
        public String provider;
        /**
         * The four counters are plain ints with no bounds check, so any int value, negative ones
         * included, is stored as given.
         */
        public int play_count;
        public int download_count;
        public int fav_count;
        public int like_count;
        /**
         * duration and addtime are ints whose units this class doesn't fix; datetime below is a
         * separate string that nothing derives from addtime.
         */
        public int duration;
        public int addtime;
        /**
         * play_url and download_url are separate strings; nothing ties one to the other.
         */
        public String play_url;
        public String download_url;
        public String album_name;
        /**
         * uid, publisher, user_avatar and user_signature sit flat on the entry rather than in a
         * nested object, so each must be set separately.
         */
        public int uid;
        public String publisher;
        public String user_avatar;
        public String user_signature;
        public String datetime;

        /**
         * The datetime accessors come first but work like every other pair here: getDatetime
         * returns null until setDatetime runs.
         */
        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        /**
         * The setters below do no checking; passing null for a string field simply stores null.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setAlbum_id(int album_id) {
            this.album_id = album_id;
        }

        public void setStatus_status(String status_status) {
            this.status_status = status_status;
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

        public void setVersion(String version) {
            this.version = version;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setTags_genre(String tags_genre) {
            this.tags_genre = tags_genre;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public void setComposer(String composer) {
            this.composer = composer;
        }

        public void setLyricist(String lyricist) {
            this.lyricist = lyricist;
        }

        public void setLyric_txt(String lyric_txt) {
            this.lyric_txt = lyric_txt;
        }

        public void setLyric_lrc(String lyric_lrc) {
            this.lyric_lrc = lyric_lrc;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }

        public void setDownload_count(int download_count) {
            this.download_count = download_count;
        }

        public void setFav_count(int fav_count) {
            this.fav_count = fav_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setAddtime(int addtime) {
            this.addtime = addtime;
        }

        public void setPlay_url(String play_url) {
            this.play_url = play_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setAlbum_name(String album_name) {
            this.album_name = album_name;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public void setUser_signature(String user_signature) {
            this.user_signature = user_signature;
        }

        /**
         * The getters return the stored values directly; the String fields are immutable, so
         * callers can't alter the entity through them.
         */
        public int getId() {
            return id;
        }

        public int getAlbum_id() {
            return album_id;
        }

        public String getStatus_status() {
            return status_status;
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

        public String getVersion() {
            return version;
        }

        public String getRemark() {
            return remark;
        }

        public String getThumb() {
            return thumb;
        }

        public String getTags_genre() {
            return tags_genre;
        }

        public String getQuality() {
            return quality;
        }

        public String getSinger() {
            return singer;
        }

        public String getComposer() {
            return composer;
        }

        public String getLyricist() {
            return lyricist;
        }

        public String getLyric_txt() {
            return lyric_txt;
        }

        public String getLyric_lrc() {
            return lyric_lrc;
        }

        public String getProvider() {
            return provider;
        }

        public int getPlay_count() {
            return play_count;
        }

        public int getDownload_count() {
            return download_count;
        }

        public int getFav_count() {
            return fav_count;
        }

        public int getLike_count() {
            return like_count;
        }

        public int getDuration() {
            return duration;
        }

        public int getAddtime() {
            return addtime;
        }

        public String getPlay_url() {
            return play_url;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getAlbum_name() {
            return album_name;
        }

        public int getUid() {
            return uid;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public String getUser_signature() {
            return user_signature;
        }
    }
}
