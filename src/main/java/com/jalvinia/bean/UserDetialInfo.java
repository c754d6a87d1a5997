/*
 * Holds the user-detail reply: a status code and a DataEntity with avatar, nickname, intro, an int
 * points value and two boolean flags. No msg field is kept, so a failed reply shows only through
 * code and a data left null when the reply lacks it.
 */
package com.jalvinia.bean;

/**
 * 我的页面用户资料（/user/get_detail）
 */
public class UserDetialInfo {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String avatar_l;
        private String nickname;
        private String intro;
        private int points;
        private boolean is_bind_phone;
        private boolean sign_on;

        public String getAvatar_l() { return avatar_l; }
        public String getNickname() { return nickname; }
        public String getIntro() { return intro; }
        public int getPoints() { return points; }
        public boolean isIs_bind_phone() { return is_bind_phone; }
        public boolean isSign_on() { return sign_on; }
    }
}
