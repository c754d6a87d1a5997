/*
 * Overrides only the URL and title hooks; the layout, paging and back handling all come from
 * NewVideoActivity.
 */
package com.jalvinia.activity;

import com.jalvinia.utils.GlobalContanst;

/**
 * 名师的教学视频：老师 tid 的视频列表，标题为老师名 name。
 */
public class TeachDetialActivity extends NewVideoActivity {

    @Override
    protected String pageUrl() {
        return GlobalContanst.TEACH_VIDEO_LIST + "?tid=" + getIntent().getStringExtra("tid") + "&";
    }

    @Override
    protected String pageTitle() {
        return getIntent().getStringExtra("name");
    }
}
