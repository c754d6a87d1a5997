package com.jalvinia.bean;

import java.io.Serializable;

/**
 * Paged list of followed users, built on the shared BaseData envelope.
 */
public class FollowUserData extends BaseData implements Serializable {

    public PageInfo page;
    public FollowUserInfo[] response;

    /**
     * A static nested class, not bound to an enclosing instance, and Serializable
     * so that a response with non-empty data can be serialized.
     */
    public static class FollowUserInfo implements Serializable {
        public String avatar;
        public int uid;
        public String username;
        public String type;
    }
}
