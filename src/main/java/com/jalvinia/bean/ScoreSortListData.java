/*
 * Holds an array of ScoreInfo rows with rank, uid, username, avatar and a string points on top of
 * BaseData. toString prints the array through Arrays.toString, which gives "null" for a null
 * array.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.Arrays;

public class ScoreSortListData extends BaseData implements Serializable {
    public ScoreInfo[] response;

    @Override
    public String toString() {
        return "ScoreSortListData{" +
                "response=" + Arrays.toString(response) +
                '}';
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing ScoreSortListData, and
     * serializing one also writes that outer object.
     */
    public class ScoreInfo implements Serializable {
        public int rank;
        public int uid;
        public String username;
        public String avatar;
        public String points;

        @Override
        public String toString() {
            return "ScoreInfo{" +
                    "rank=" + rank +
                    ", uid=" + uid +
                    ", username='" + username + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", points='" + points + '\'' +
                    '}';
        }
    }
}
