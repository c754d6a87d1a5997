/*
 * Video list page for activities. It only supplies a URL and a title to NewVideoActivity.
 */
package com.jalvinia.activity;

import com.jalvinia.utils.GlobalContanst;

/**
 * 活动视频列表。
 */
public class ActivityActivity extends NewVideoActivity {

    @Override
    protected String pageUrl() {
        // The returned URL ends in "?", ready for a query string.
        return GlobalContanst.ACTIVITY_LIST + "?";
    }

    @Override
    protected String pageTitle() {
        return "活动";
    }
}
