/*
 * Shows video search results in one SearchVideoPager built on the search list URL with type=new.
 * The keyword is kept so that a search asked for before the first load runs when preLoad loads the
 * page; later searches go straight to the pager.
 */
package com.jalvinia.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalvinia.fragment.searchbasefragment.SearchBaseFragment;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.view.SearchVideoPager;

/**
 * 视频搜索结果：内容是一页 SearchVideoPager（最新的视频，两列）
 */
public class SearchVideoFragment extends SearchBaseFragment {

    private SearchVideoPager pager;
    private String keyword;

    /** Stores the keyword; searches at once when the page is already built, else preLoad does. */
    public void search(String keyword) {
        this.keyword = keyword;
        // isPrepared being false means preLoad has already run, so the pager is loaded and can
        // search now.
        if (!isPrepared && pager != null) {
            pager.search(keyword);
        }
    }

    @Override
    protected View initContentView() {
        pager = new SearchVideoPager(getActivity(), GlobalContanst.SEARCH_LIST + "?type=new&", true);
        ViewParent parent = pager.mRootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(pager.mRootView);
        }
        return pager.mRootView;
    }

    @Override
    protected void preLoad() {
        if (isPrepared && isVisible) {
            // Cleared first so the page loads only once.
            isPrepared = false;
            pager.initData();
            showPage(4);
            if (keyword != null) {
                pager.search(keyword);
            }
        }
    }

    @Override
    protected void reloadData() {
    }
}
