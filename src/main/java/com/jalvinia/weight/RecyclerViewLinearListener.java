/*
 * Checks only when scrolling becomes idle, so a single fling asks at most once.
 */
package com.jalvinia.weight;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for more items when scrolling settles with the last item of a full list on screen.
 */
public class RecyclerViewLinearListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private int limit;

    public RecyclerViewLinearListener(LinearLayoutManager layoutManager, OnLoadMoreListener onLoadMoreListener, int limit) {
        this.layoutManager = layoutManager;
        this.onLoadMoreListener = onLoadMoreListener;
        this.limit = limit;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // limit acts as a page size: with limit 10 and 7 items the list counts as complete and
        // never asks; with 10 items and position 9 visible, it asks.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getItemCount() >= limit
                && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
