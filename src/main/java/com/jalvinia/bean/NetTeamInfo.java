/*
 * Holds one team profile as the server returns it. The outer class wraps a single TeamInfoData in
 * its response field, and that nested class carries profile text, three avatar variants, counters
 * and attached lists through plain setters and getters. The only logic is getAvatar, which chooses
 * among the avatar strings; there are no separate getters for avatar_s, avatar_m or avatar_l. Each
 * counter is set on its own, so nothing keeps a count in step with the size of the matching list.
 */
package com.jalvinia.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 团队数据
 */
public class NetTeamInfo extends BaseData implements Serializable {

    /**
     * Null until setResponse is called. getResponse hands back this same object, so changes made
     * through it are seen by every holder of this NetTeamInfo.
     */
    private TeamInfoData response;

    public void setResponse(TeamInfoData response) {
        this.response = response;
    }

    public TeamInfoData getResponse() {
        return response;
    }

    /**
     * There is no constructor logic, so ints that are never set read 0, is_follow reads false, and
     * strings and lists read null. Callers must check the lists for null before iterating.
     */
    public static class TeamInfoData {

        private int uid;
        private String username;
        private String nickname;
        private String sex;
        private int grade;
        private String hanor;
        private String signature;
        private String intro;
        private String province;
        private String city;
        private String area;
        private String avatar_s;
        private String avatar_m;
        private String avatar_l;
        private int points;
        private int flowers;
        private int popularity;
        private int follow_user_count;
        private int follow_me_count;
        private int follow_team_count;
        private int video_history_count;
        private int video_collection_count;
        private int video_download_count;
        private int song_collection_count;
        private int song_download_count;
        /**
         * setVideo_list stores the list as given and getVideo_list returns that same object, so
         * edits made through either change this bean.
         */
        private List<Video> video_list;
        private boolean is_follow;
        /**
         * photo_list and song_list are wildcard lists, so their elements come back as Object and
         * callers must cast them to whatever type was stored.
         */
        private List<?> photo_list;
        private List<?> song_list;

        /**
         * This getter is named after the field itself rather than in the isIs_follow or
         * getIs_follow form, while the setter keeps the setIs_follow form.
         */
        public boolean is_follow() {
            return is_follow;
        }

        public void setIs_follow(boolean is_follow) {
            this.is_follow = is_follow;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public void setHanor(String hanor) {
            this.hanor = hanor;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public void setFlowers(int flowers) {
            this.flowers = flowers;
        }

        public void setPopularity(int popularity) {
            this.popularity = popularity;
        }

        public void setFollow_user_count(int follow_user_count) {
            this.follow_user_count = follow_user_count;
        }

        public void setFollow_me_count(int follow_me_count) {
            this.follow_me_count = follow_me_count;
        }

        public void setFollow_team_count(int follow_team_count) {
            this.follow_team_count = follow_team_count;
        }

        public void setVideo_history_count(int video_history_count) {
            this.video_history_count = video_history_count;
        }

        public void setVideo_collection_count(int video_collection_count) {
            this.video_collection_count = video_collection_count;
        }

        public void setVideo_download_count(int video_download_count) {
            this.video_download_count = video_download_count;
        }

        public void setSong_collection_count(int song_collection_count) {
            this.song_collection_count = song_collection_count;
        }

        public void setSong_download_count(int song_download_count) {
            this.song_download_count = song_download_count;
        }

        public void setAvatar_s(String avatar_s) {
            this.avatar_s = avatar_s;
        }

        public void setAvatar_m(String avatar_m) {
            this.avatar_m = avatar_m;
        }

        public void setAvatar_l(String avatar_l) {
            this.avatar_l = avatar_l;
        }

        public void setVideo_list(List<Video> video_list) {
            this.video_list = video_list;
        }

        public void setPhoto_list(List<?> photo_list) {
            this.photo_list = photo_list;
        }

        public void setSong_list(List<?> song_list) {
            this.song_list = song_list;
        }

        public int getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public int getGrade() {
            return grade;
        }

        public String getHanor() {
            return hanor;
        }

        public String getSignature() {
            return signature;
        }

        public String getIntro() {
            return intro;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public int getPoints() {
            return points;
        }

        public int getFlowers() {
            return flowers;
        }

        public int getPopularity() {
            return popularity;
        }

        public int getFollow_user_count() {
            return follow_user_count;
        }

        public int getFollow_me_count() {
            return follow_me_count;
        }

        public int getFollow_team_count() {
            return follow_team_count;
        }

        public int getVideo_history_count() {
            return video_history_count;
        }

        public int getVideo_collection_count() {
            return video_collection_count;
        }

        public int getVideo_download_count() {
            return video_download_count;
        }

        public int getSong_collection_count() {
            return song_collection_count;
        }

        public int getSong_download_count() {
            return song_download_count;
        }

        /**
         * Returns the first avatar that TextUtils.isEmpty does not reject, checking avatar_s, then
         * avatar_m, then avatar_l. For example, avatar_s = "" and avatar_m = "m.png" gives
         * "m.png". If the first two are null or empty, avatar_l is returned without a check, so
         * the result can itself be null or empty.
         */
        public String getAvatar() {
            if (!TextUtils.isEmpty(avatar_s)) {
                return avatar_s;
            } else if (!TextUtils.isEmpty(avatar_m)) {
                return avatar_m;
            }
            return avatar_l;
        }

        public List<Video> getVideo_list() {
            return video_list;
        }

        public List<?> getPhoto_list() {
            return photo_list;
        }

        public List<?> getSong_list() {
            return song_list;
        }
    }
}
