/*
 * Holds the team's visitors, each with a time, a name and an avatar as strings. Only the list has
 * a getter, so code and msg cannot be read from outside the class.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of TEAM_GUEST: the team's visitors.
 */
public class GuestBean implements Serializable {

    private int code;
    private String msg;
    private List<GuestEntity> data;

    public List<GuestEntity> getData() { return data; }

    public static class GuestEntity implements Serializable {
        private String addtime, publisher, avatar_l;
        public String getAddtime() { return addtime; }
        public String getPublisher() { return publisher; }
        public String getAvatar_l() { return avatar_l; }
    }
}
