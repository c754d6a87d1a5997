/*
 * Holds the team-detail reply: a status code and msg around a TeamData, which carries the team
 * header, the first page of FeedEntity items and an unread count. Every counter and change value
 * in TeamEntity is kept as a String, so callers must parse any they need as numbers. Every nested
 * class implements Serializable, because Java serialization of the reply needs the whole object
 * graph to be serializable.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of TEAM_DETIAL: the team header and the first page of its feed.
 */
public class TeamDetailData implements Serializable {

    /**
     * code and msg have no getters here; only getData exposes the payload.
     */
    private int code;
    private String msg;
    private TeamData data;

    public TeamData getData() { return data; }

    public static class TeamData implements Serializable {
        private TeamEntity team;
        private List<FeedEntity> feed;
        private int unread;

        public TeamEntity getTeam() { return team; }
        public List<FeedEntity> getFeed() { return feed; }
        public int getUnread() { return unread; }

        public static class TeamEntity implements Serializable {
            /**
             * sn is the only public field of TeamEntity; the rest are private and reached only
             * through the getters.
             */
            public String sn;
            private String portrait, name, sort, is_auth, sort_change;
            private String play_count, play_count_change, comment_count, comment_count_change;
            private String join_days, video_count, instruct_count, photo_count, user_count;

            public String getSn() { return sn; }
            public String getPortrait() { return portrait; }
            public String getName() { return name; }
            public String getSort() { return sort; }
            public String getIs_auth() { return is_auth; }
            public String getSort_change() { return sort_change; }
            public String getPlay_count() { return play_count; }
            public String getPlay_count_change() { return play_count_change; }
            public String getComment_count() { return comment_count; }
            public String getComment_count_change() { return comment_count_change; }
            public String getJoin_days() { return join_days; }
            public String getVideo_count() { return video_count; }
            public String getInstruct_count() { return instruct_count; }
            public String getPhoto_count() { return photo_count; }
            public String getUser_count() { return user_count; }
        }
    }
}
