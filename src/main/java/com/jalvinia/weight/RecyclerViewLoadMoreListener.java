/*
 * Scroll listener that asks for more data when the last item of a GridLayoutManager list is
 * visible. The list must already hold at least limit items, so short lists never trigger it.
 */
package com.jalvinia.weight;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewLoadMoreListener extends RecyclerView.OnScrollListener{

    private GridLayoutManager gridLayoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private int limit;


    public RecyclerViewLoadMoreListener(@NonNull GridLayoutManager gridLayoutManager, @NonNull OnLoadMoreListener onLoadMoreListener, int limit) {
        this.gridLayoutManager = gridLayoutManager;
        this.onLoadMoreListener = onLoadMoreListener;
        this.limit = limit;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      // newState is not checked, so each state change (dragging, settling, idle) while the last
      // item is visible calls onLoadMore again. With limit 10 and 20 items, last visible position
      // 19 triggers it; with 8 items nothing happens.
      if (gridLayoutManager.getItemCount() >= limit && gridLayoutManager.findLastVisibleItemPosition() == gridLayoutManager.getItemCount() - 1) {
          onLoadMoreListener.onLoadMore();
      }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
