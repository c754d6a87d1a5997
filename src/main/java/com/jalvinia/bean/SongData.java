/*
 * Holds the dance-music home: errno as a string, and a response with two lists, recommend and
 * songlist. Their entries have the same id, title and img fields but separate types.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 舞曲首页：推荐歌单与热门歌单
 */
public class SongData {

    public String errno;
    public SongEntity response;

    public static class SongEntity {
        private List<RecommendEntity> recommend;
        private List<SonglistEntity> songlist;

        public List<RecommendEntity> getRecommend() { return recommend; }
        public List<SonglistEntity> getSonglist() { return songlist; }

        /**
         * Both entry types are Serializable while SongData and SongEntity are not, so single
         * entries can be serialized but the whole reply cannot.
         */
        public static class RecommendEntity implements Serializable {
            public String id;
            public String title;
            public String img;

            public String getTitle() { return title; }
        }

        public static class SonglistEntity implements Serializable {
            public String id;
            public String title;
            public String img;

            public String getTitle() { return title; }
        }
    }
}
