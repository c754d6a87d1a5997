/*
 * Holds one video record as public fields with accessors, plus four nested holders: song details,
 * play addresses, download addresses and thumbnail addresses. Video and all of its nested types
 * implement Serializable, so a Video with its nested objects can be written as one object stream.
 * The address and thumbnail holders each offer one chooser method that returns the first non-empty
 * variant in a fixed order, judged by TextUtils.isEmpty. Apart from those choosers the class keeps
 * no logic: nothing checks, converts or copies what is stored.
 */
package com.jalvinia.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 精选视频的bean
 */
public class Video implements Serializable {

    /**
     * Every field is public, so code can set it directly or through the accessors below; both
     * paths reach the same storage and nothing checks the value.
     */
    public int id;
    public String video_status;
    public int cid;
    public int uid;
    public String title;
    public String alias;
    public String remark;
    /**
     * thumb, play_url, download_url and song are nested objects that stay null until set, so their
     * chooser methods can only be reached after a null check.
     */
    public ThumbEntity thumb;
    public String tags_type;
    public String tags_function;
    public String tags_genre;
    /**
     * Numeric fields default to 0 when never set, so this class alone cannot tell a stored 0 from
     * a missing value.
     */
    public int difficulty;
    public int tempo;
    public int step;
    public String tags_scene;
    public String tags_holiday;
    public String tags_show;
    public int platform;
    public int showtype;
    public String learntype;
    public String quality;
    public String artist;
    public String provider;
    /**
     * The four counters are kept as strings, so they come back exactly as set and must be parsed
     * before any arithmetic or comparison by size.
     */
    public String play_count;
    public String download_count;
    public String fav_count;
    public String like_count;
    public int duration;
    public int song_id;
    public String song_name;
    public int album_id;
    public String album_name;
    public int team_id;
    public int addtime;
    /**
     * play_url and download_url are separate objects, so a video can have play addresses without
     * download addresses, and each chooser falls back on its own.
     */
    public PlayUrlEntity play_url;
    public DownloadUrlEntity download_url;
    public String user_avatar;
    public String user_signature;
    public String publisher;
    /**
     * Defaults to false and is plain state that callers change through setIs_play or the field;
     * nothing here updates it.
     */
    public boolean is_play;// 表示当前视频是否正在播放
    public String cause;//视频信息审核中的描述信息
    /**
     * is_favorite, is_like and is_follow default to false and change only through their setters or
     * direct assignment.
     */
    public boolean is_favorite;
    public boolean is_like;
    public boolean is_follow;
    /**
     * comment_total and comment_count are two separate strings; nothing here keeps them consistent
     * with each other.
     */
    public String comment_total;
    public String comment_count;
    public String datetime;
    /**
     * song is separate from song_id and song_name; setting one does not update the others.
     */
    public Song song;
    public boolean old_team;//true表示是老团课 （老团课的播放地址）

    public boolean is_play() {
        return is_play;
    }

    public void setIs_play(boolean is_play) {
        this.is_play = is_play;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean is_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public boolean is_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public String getComment_total() {
        return comment_total;
    }

    public void setComment_total(String comment_total) {
        this.comment_total = comment_total;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public boolean isOld_team() {
        return old_team;
    }

    public void setOld_team(boolean old_team) {
        this.old_team = old_team;
    }

    /**
     * Song details attached to a video. Unlike Video, every identifier here is a String, so id and
     * cid keep whatever text was set. singer has no accessor pair and is read or written only
     * through its public field.
     */
    public static class Song implements Serializable {
        public String id;//音乐id
        public String cid;//音频分类id
        public String title;//音乐标题
        public String singer;
        public String thumb;//音乐封面
        public String download_url;//下载链接
        public String relationVideoUrl;//关联视频链接
        public String api_songlist_url;//根据id获取音乐api

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getRelationVideoUrl() {
            return relationVideoUrl;
        }

        public void setRelationVideoUrl(String relationVideoUrl) {
            this.relationVideoUrl = relationVideoUrl;
        }

        public String getApi_songlist_url() {
            return api_songlist_url;
        }

        public void setApi_songlist_url(String api_songlist_url) {
            this.api_songlist_url = api_songlist_url;
        }
    }

    /**
     * Play addresses for three quality levels; getWifiPlay picks one, while the plain getters
     * return each level unchanged.
     */
    public static class PlayUrlEntity implements Serializable{
        public String SHD;
        public String HD;
        public String SD;

        /**
         * Returns HD if non-empty, else SHD if non-empty, else SD as it is, which may itself be
         * null or empty. TextUtils.isEmpty counts both null and the empty string as empty.
         * Example: HD empty, SHD null and SD set gives SD; HD set returns HD even when SHD is also
         * set.
         */
        public String getWifiPlay() {
            if (!TextUtils.isEmpty(HD))
                return HD;
            else if (!TextUtils.isEmpty(SHD))
                return SHD;
            return SD;
        }

        public String getSHD() {
            return SHD;
        }

        public void setSHD(String SHD) {
            this.SHD = SHD;
        }

        public void setSD(String SD) {
            this.SD = SD;
        }

        public void setHD(String HD) {
            this.HD = HD;
        }

        public String getSD() {
            return SD;
        }

        public String getHD() {
            return HD;
        }
    }

    /**
     * Same three quality slots as PlayUrlEntity, but its chooser has a shorter fallback chain.
     */
    public static class DownloadUrlEntity implements Serializable{
        public String SHD;
        public String HD;
        public String SD;

        /**
         * Returns HD when non-empty, otherwise SD unchanged; SHD is never consulted here. Example:
         * HD null, SHD set and SD empty returns the empty SD, not SHD.
         */
        public String getDownloadUrl() {
            if (!TextUtils.isEmpty(HD))
                return HD;
            return SD;
        }

        public String getSHD() {
            return SHD;
        }

        public void setSHD(String SHD) {
            this.SHD = SHD;
        }

        public void setSD(String SD) {
            this.SD = SD;
        }

        public void setHD(String HD) {
            this.HD = HD;
        }

        public String getSD() {
            return SD;
        }

        public String getHD() {
            return HD;
        }
    }

    /**
     * Thumbnail addresses in four variants; getImg chooses among three of them.
     */
    public static class ThumbEntity implements Serializable{
        public String normal;
        public String medium;
        public String large;
        public String wide;//宽图

        public String getWide() {
            return wide;
        }

        public void setWide(String wide) {
            this.wide = wide;
        }

        public void setNormal(String normal) {
            this.normal = normal;
        }

        public void setMedium(String medium) {
            this.medium = medium;
        }

        public void setLarge(String large) {
            this.large = large;
        }

        public String getNormal() {
            return normal;
        }

        public String getMedium() {
            return medium;
        }

        public String getLarge() {
            return large;
        }

        /**
         * Tries wide, then large, and falls back to medium without checking it, so the result is
         * null or empty when all three are. normal is never returned here, only by getNormal.
         * Example: wide empty and large set returns large.
         */
        public String getImg(){
            if (!TextUtils.isEmpty(wide))
                return wide;
            else if (!TextUtils.isEmpty(large))
                return large;
            else
                return medium;
        }
    }

    /**
     * Setters only assign the reference: a nested entity passed in is shared, not copied, so later
     * changes the caller makes to it show up in this Video.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setVideo_status(String video_status) {
        this.video_status = video_status;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setThumb(ThumbEntity thumb) {
        this.thumb = thumb;
    }

    public void setTags_type(String tags_type) {
        this.tags_type = tags_type;
    }

    public void setTags_function(String tags_function) {
        this.tags_function = tags_function;
    }

    public void setTags_genre(String tags_genre) {
        this.tags_genre = tags_genre;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTags_scene(String tags_scene) {
        this.tags_scene = tags_scene;
    }

    public void setTags_holiday(String tags_holiday) {
        this.tags_holiday = tags_holiday;
    }

    public void setTags_show(String tags_show) {
        this.tags_show = tags_show;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public void setLearntype(String learntype) {
        this.learntype = learntype;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setDownload_count(String download_count) {
        this.download_count = download_count;
    }

    public void setFav_count(String fav_count) {
        this.fav_count = fav_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSong_id(int song_id) {
        this.song_id = song_id;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }

    public void setAddtime(int addtime) {
        this.addtime = addtime;
    }

    public void setPlay_url(PlayUrlEntity play_url) {
        this.play_url = play_url;
    }

    public void setDownload_url(DownloadUrlEntity download_url) {
        this.download_url = download_url;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_signature(String user_signature) {
        this.user_signature = user_signature;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * Getters return the stored value or reference as is, so a returned nested entity can be
     * changed in place.
     */
    public int getId() {
        return id;
    }

    public String getVideo_status() {
        return video_status;
    }

    public int getCid() {
        return cid;
    }

    public int getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getAlias() {
        return alias;
    }

    public String getRemark() {
        return remark;
    }

    public ThumbEntity getThumb() {
        return thumb;
    }

    public String getTags_type() {
        return tags_type;
    }

    public String getTags_function() {
        return tags_function;
    }

    public String getTags_genre() {
        return tags_genre;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getTempo() {
        return tempo;
    }

    public int getStep() {
        return step;
    }

    public String getTags_scene() {
        return tags_scene;
    }

    public String getTags_holiday() {
        return tags_holiday;
    }

    public String getTags_show() {
        return tags_show;
    }

    public int getPlatform() {
        return platform;
    }

    public int getShowtype() {
        return showtype;
    }

    public String getLearntype() {
        return learntype;
    }

    public String getQuality() {
        return quality;
    }

    public String getArtist() {
        return artist;
    }

    public String getProvider() {
        return provider;
    }

    public String getPlay_count() {
        return play_count;
    }

    public void setPlay_count(String play_count) {
        this.play_count = play_count;
    }

    public String getDownload_count() {
        return download_count;
    }

    public String getFav_count() {
        return fav_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public int getDuration() {
        return duration;
    }

    public int getSong_id() {
        return song_id;
    }

    public String getSong_name() {
        return song_name;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public int getTeam_id() {
        return team_id;
    }

    public int getAddtime() {
        return addtime;
    }

    public PlayUrlEntity getPlay_url() {
        return play_url;
    }

    public DownloadUrlEntity getDownload_url() {
        return download_url;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getUser_signature() {
        return user_signature;
    }

    public String getPublisher() {
        return publisher;
    }
}
