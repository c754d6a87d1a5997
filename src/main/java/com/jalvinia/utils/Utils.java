/*
 * Couples a RecyclerView with its SwipeRefreshLayout. A touch listener swallows touches on the
 * list while a refresh runs. After each scroll, a scroll listener enables the refresh gesture only
 * when the first item is fully visible.
 */
package com.jalvinia.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class Utils {

    /**
     * Keeps a list from being scrolled while it refreshes, and lets the refresh gesture start only
     * when the list is at its top.
     */
    public static void recyBug(final RecyclerView recyclerView, final SwipeRefreshLayout swipeRefreshLayout) {
        recyclerView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                // Returning true uses up the event before the RecyclerView handles it; a null
                // layout never blocks touches.
                return swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // While refreshing, the enabled state is left as it is.
                if (swipeRefreshLayout == null || swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                RecyclerView.LayoutManager manager = rv.getLayoutManager();
                boolean top = true;
                // Layout managers other than LinearLayoutManager always count as at the top, so
                // refresh stays enabled.
                if (manager instanceof LinearLayoutManager) {
                    // <= 0 also covers -1, the result when no item is fully visible, e.g. an empty
                    // list or a first item taller than the view.
                    top = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition() <= 0;
                }
                swipeRefreshLayout.setEnabled(top);
            }
        });
    }
}
