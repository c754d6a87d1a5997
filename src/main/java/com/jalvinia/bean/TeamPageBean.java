/*
 * Holds one extra page of team feed items; only the FeedEntity list is exposed, and code and msg
 * have no getters.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of TEAMDETIAL_PAGE: one more page of a team feed.
 */
public class TeamPageBean implements Serializable {

    private int code;
    private String msg;
    private List<FeedEntity> data;

    public List<FeedEntity> getData() { return data; }
}
