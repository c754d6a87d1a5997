/*
 * Holds the team-users reply: a status code and msg, then a DataEntity with the member list and
 * one share card of title, content, image and URL. All values are private Strings read through
 * getters, so role codes stay as text.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of TEAM_USERS: the members (role "30" = captain) and the invite share card.
 */
public class TeanUserBean implements Serializable {

    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataEntity getData() { return data; }

    public static class DataEntity implements Serializable {
        private List<UserEntity> list;
        private ShareEntity share;

        public List<UserEntity> getList() { return list; }
        public ShareEntity getShare() { return share; }

        public static class UserEntity implements Serializable {
            /**
             * role is a String, so a check such as the captain value "30" must use equals, not ==.
             */
            private String uid, name, faceurl, role;
            public String getUid() { return uid; }
            public String getName() { return name; }
            public String getFaceurl() { return faceurl; }
            public String getRole() { return role; }
        }

        public static class ShareEntity implements Serializable {
            private String title, content, img, url;
            public String getTitle() { return title; }
            public String getContent() { return content; }
            public String getImg() { return img; }
            public String getUrl() { return url; }
        }
    }
}
