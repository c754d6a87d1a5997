/*
 * Holds a paged team list with errno as a string and the teams in an ArrayList. Each team has a
 * numeric uid, a title and a thumb.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Paged team list (HOME_TEAM_STAR / HOME_TEAM_HOT): errno "0" = ok, teams in response.
 */
public class NetDanceTeamListData implements Serializable {

    private String errno;
    private String msg;
    private ArrayList<TeamListData> response;

    public String getErrno() { return errno; }
    public ArrayList<TeamListData> getResponse() { return response; }

    public static class TeamListData implements Serializable {
        /**
         * uid is an int here, while the other team beans keep ids as strings.
         */
        public int uid;
        public String title;
        public String thumb;

        public int getUid() { return uid; }
        public String getTitle() { return title; }
    }
}
