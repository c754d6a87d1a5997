/*
 * Holds one page of followed teams. page carries the paging info and response the teams, each with
 * a team id, a uid, an avatar and a name as strings.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Paged list of followed teams: errno "0" = ok (a String here, unlike BaseData's int).
 */
public class FollowTeamData implements Serializable {

    /**
     * errno is the only private field and is read through its getter. It is compared as text.
     */
    private String errno;
    public String msg;
    public PageInfo page;
    public List<FollowTeamInfo> response;

    public String getErrno() { return errno; }

    public static class FollowTeamInfo implements Serializable {
        public String team_id;
        public String uid;
        public String team_avatar;
        public String team_name;
    }
}
