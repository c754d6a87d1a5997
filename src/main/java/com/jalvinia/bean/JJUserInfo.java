/*
 * Holds the login reply: a public code, a message, and a data block with session tokens, profile
 * text and per-user counters. msg and data are private and read through getters. The getters keep
 * each field's leading underscore, as in get_uauth().
 */
package com.jalvinia.bean;

/**
 * 登录返回的用户信息（/appUser/login）
 */
public class JJUserInfo {

    public int code;
    private String msg;
    private DataEntity data;

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * _uauth and its expiration are plain strings. Nothing here parses them or checks whether
         * they have expired.
         */
        private String _uauth;
        private String _uauth_expiration;
        private String avatar_l;
        private String user_access_token;
        private boolean sign_on;
        /**
         * go_bind_phone is the only public field in DataEntity and has no getter, so it is read
         * directly.
         */
        public boolean go_bind_phone;
        private String username, hanor, signature, intro, nickname, area, province, city, sex, grade;
        /**
         * All counters and uid are ints, so an unset value reads 0 rather than null. uid is
         * numeric here, unlike the string uid in FollowTeamInfo.
         */
        private int points, flowers, video_history_count, video_collection_count, video_download_count,
                song_collection_count, song_download_count, follow_team_count, follow_user_count, follow_me_count, uid;

        public String get_uauth() { return _uauth; }
        public String get_uauth_expiration() { return _uauth_expiration; }
        public String getAvatar_l() { return avatar_l; }
        public String getUser_access_token() { return user_access_token; }
        public boolean isSign_on() { return sign_on; }
        public String getUsername() { return username; }
        public String getHanor() { return hanor; }
        public String getSignature() { return signature; }
        public String getIntro() { return intro; }
        public String getNickname() { return nickname; }
        public String getArea() { return area; }
        public String getProvince() { return province; }
        public String getCity() { return city; }
        public String getSex() { return sex; }
        public String getGrade() { return grade; }
        public int getPoints() { return points; }
        public int getFlowers() { return flowers; }
        public int getVideo_history_count() { return video_history_count; }
        public int getVideo_collection_count() { return video_collection_count; }
        public int getVideo_download_count() { return video_download_count; }
        public int getSong_collection_count() { return song_collection_count; }
        public int getSong_download_count() { return song_download_count; }
        public int getFollow_team_count() { return follow_team_count; }
        public int getFollow_user_count() { return follow_user_count; }
        public int getFollow_me_count() { return follow_me_count; }
        public int getUid() { return uid; }
    }
}
