package com.jalvinia.activity;

/**
 * 首页栏目的“更多”：mUrl 的视频列表，标题 mTitle。
 */
public class HomeMoreListActivity extends NewVideoActivity {
}
