/*
 * Holds a list of recommended sections under errno and msg. Each section has a title, an api_url,
 * one PromoteData and a list of Video.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 推荐栏目列表：每栏一个标题、一个推广位和几个视频
 */
public class VideoRecommandListData {

    public String errno;
    public String msg;
    public List<VideoRecommendData> response;

    public static class VideoRecommendData {
        public String title;
        public String api_url;
        public HomePromoteList.PromoteData promote;
        public List<Video> video_list;

        public String getTitle() {
            return title;
        }

        public String getApi_url() {
            return api_url;
        }

        /**
         * The getter name differs from the field: promote is read through getPromoteEntity.
         */
        public HomePromoteList.PromoteData getPromoteEntity() {
            return promote;
        }

        public List<Video> getVideo_list() {
            return video_list;
        }
    }
}
