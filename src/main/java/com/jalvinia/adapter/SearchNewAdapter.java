/*
 * Supplies prebuilt fragments to a ViewPager. The list order fixes the tab order, and the list
 * size is the tab count.
 */
package com.jalvinia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 搜索结果的三个标签页（视频、舞队、舞曲）
 */
public class SearchNewAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public SearchNewAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment for this position is attached
        // yet, so handing back the same instances works.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
