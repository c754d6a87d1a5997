package com.jalvinia.bean;

import java.io.Serializable;

/**
 * Paged list of followed users, built on the shared BaseData envelope.
 */
public class FollowUserData extends BaseData implements Serializable {

    public PageInfo page;
    public FollowUserInfo[] response;

    /**
     * An inner class, not static, so it is bound to an enclosing instance and is not Serializable;
     * serializing a response with non-empty data fails.
     */
    public class FollowUserInfo {
        public String avatar;
        public int uid;
        public String username;
        public String type;
    }
}
