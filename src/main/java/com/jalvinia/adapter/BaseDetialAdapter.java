/*
 * Serves each pager's prebuilt root view as its page and uses that view as the page key. mLoaded
 * makes initData run once per pager for the adapter's life, even though ViewPager builds a page
 * again after destroying it.
 */
package com.jalvinia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalvinia.view.BaseDetailPager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pages of BaseDetailPager views with tab titles; a page loads its data the first time it is
 * shown.
 */
public class BaseDetialAdapter extends PagerAdapter {

    private List<BaseDetailPager> mPagerList;
    private String[] mTitles;
    /**
     * Set.add returns false for a pager already present, and that result is what skips a repeated
     * initData.
     */
    private Set<BaseDetailPager> mLoaded = new HashSet<>();

    public BaseDetialAdapter(List<BaseDetailPager> pagerList, String[] titles) {
        mPagerList = pagerList;
        mTitles = titles;
    }

    @Override
    public int getCount() {
        return mPagerList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // mTitles needs at least as many entries as the pager list, or this index fails.
        return mTitles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseDetailPager pager = mPagerList.get(position);
        // The same root view is added each time. destroyItem detaches it, which lets it be added
        // again later.
        container.addView(pager.mRootView);
        if (mLoaded.add(pager)) {
            pager.initData();
        }
        return pager.mRootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
