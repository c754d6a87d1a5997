/*
 * Holds one page of VideoDownLoadData records plus a PageInfo with pagesize, page, total and
 * pagecount, on top of BaseData. Both nested classes are non-static inner classes, so each
 * instance keeps a reference to the VideoDownLoadInfo that created it and must be created through
 * one. All fields are public and there are no accessors. Each inner class has a toString that
 * builds a one-line debug string.
 */
package com.jalvinia.bean;

import java.io.Serializable;

public class VideoDownLoadInfo extends BaseData implements Serializable {

    public VideoDownLoadData[] response;

    /**
     * Inside this class the name PageInfo resolves to the nested type declared below, which
     * shadows any top-level class of the same name in the package.
     */
    public PageInfo page;

    /**
     * Inner, not static: serializing a PageInfo also writes its enclosing VideoDownLoadInfo
     * through the hidden outer reference, so the outer class has to be Serializable as well.
     */
    public class PageInfo implements Serializable {
        public int pagesize;
        public int page;
        public int total;
        public int pagecount;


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

    /**
     * Like PageInfo, it is bound to an outer instance; code outside this class creates one with
     * outerInstance.new VideoDownLoadData().
     */
    public class VideoDownLoadData implements Serializable {
        public int id;
        public int cid;
        public String title;
        public String css;
        public String thumb;
        public String keywords;
        public String remark;
        public int block;
        public String url;
        public int sort;
        public int status;
        public int route;
        public String publisher;
        /**
         * addtime, updatetime and filesize are long here, so values beyond the int range fit; for
         * example, a filesize of 3000000000.
         */
        public long addtime;
        public long updatetime;
        public String alias;
        public int is_user_upload;
        public String pinyin;
        public String tags_type;
        public String tags_function;
        public String tags_genre;
        public int uid;
        public int difficulty;
        public int tempo;
        public int step;
        public String tags_scene;
        public String tags_holiday;
        public int platform;
        public int showtype;
        public String learntype;
        public String play;
        public String download;
        public String cover;
        public String quality;
        public String artist;
        public String provider;
        /**
         * The counters are ints that read 0 when never set.
         */
        public int play_count;
        public long filesize;
        public int song_id;
        public int team_id;
        public int fav_count;
        public int like_count;
        public int sync_status;
        public int duration;
        public String tags_show;
        public int rating;
        public int download_count;

        /**
         * String concatenation renders null fields as "null" and does not throw, so partly filled
         * records can be logged.
         */
        @Override
        public String toString() {
            return "VideoDownLoadData{" +
                    "id=" + id +
                    ", cid=" + cid +
                    ", title='" + title + '\'' +
                    ", css='" + css + '\'' +
                    ", thumb='" + thumb + '\'' +
                    ", keywords='" + keywords + '\'' +
                    ", remark='" + remark + '\'' +
                    ", block=" + block +
                    ", url='" + url + '\'' +
                    ", sort=" + sort +
                    ", status=" + status +
                    ", route=" + route +
                    ", publisher='" + publisher + '\'' +
                    ", addtime=" + addtime +
                    ", updatetime=" + updatetime +
                    ", alias='" + alias + '\'' +
                    ", is_user_upload=" + is_user_upload +
                    ", pinyin='" + pinyin + '\'' +
                    ", tags_type='" + tags_type + '\'' +
                    ", tags_function='" + tags_function + '\'' +
                    ", tags_genre='" + tags_genre + '\'' +
                    ", uid=" + uid +
                    ", difficulty=" + difficulty +
                    ", tempo=" + tempo +
                    ", step=" + step +
                    ", tags_scene='" + tags_scene + '\'' +
                    ", tags_holiday='" + tags_holiday + '\'' +
                    ", platform=" + platform +
                    ", showtype=" + showtype +
                    ", learntype='" + learntype + '\'' +
                    ", play='" + play + '\'' +
                    ", download='" + download + '\'' +
                    ", cover='" + cover + '\'' +
                    ", quality='" + quality + '\'' +
                    ", artist='" + artist + '\'' +
                    ", provider='" + provider + '\'' +
                    ", play_count=" + play_count +
                    ", play_count=" + play_count +
                    ", filesize=" + filesize +
                    ", song_id=" + song_id +
                    ", team_id=" + team_id +
                    ", fav_count=" + fav_count +
                    ", like_count=" + like_count +
                    ", sync_status=" + sync_status +
                    ", duration=" + duration +
                    ", tags_show='" + tags_show + '\'' +
                    ", rating=" + rating +
                    '}';
        }
    }
}
