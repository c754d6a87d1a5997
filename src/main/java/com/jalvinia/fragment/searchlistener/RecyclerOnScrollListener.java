/*
 * Calls onLoadMore when scrolling comes to rest with the last item fully visible, but only if the
 * latest scroll step moved forward, meaning right or down.
 */
package com.jalvinia.fragment.searchlistener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager manager;
    public static String TAG = RecyclerOnScrollListener.class.getSimpleName();

    public RecyclerOnScrollListener(LinearLayoutManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Checked only when scrolling stops, so a fling that passes the end triggers at most one
        // load.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 屏幕中最后一个完全可见子项的position
            int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
            // 子项总数
            int totalItemCount = manager.getItemCount();
            // Example: with 20 items the last fully visible position must be 19, which is 20 - 1;
            // at 18, or after scrolling back up, nothing loads.
            if (lastVisibleItemPosition == (totalItemCount - 1) && isSlidingToLast) {
                onLoadMore();
            }
        }

    }

    /**
     * 是否滑动到底部
     */
    boolean isSlidingToLast = false;
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Any non-positive step, such as pulling back up from the bottom, clears the flag.
        if (dx > 0 || dy > 0) {
            isSlidingToLast = true;
        } else {
            isSlidingToLast = false;
        }
    }


    /**
     * 加载更多数据抽象方法
     */
    public abstract void onLoadMore();
}
