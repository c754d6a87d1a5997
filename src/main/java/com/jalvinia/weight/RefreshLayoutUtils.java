/*
 * Two static helpers for SwipeRefreshLayout: one sets the spinner colour and the listener, the
 * other posts a first refresh.
 */
package com.jalvinia.weight;

import android.support.v4.widget.SwipeRefreshLayout;

import com.jalvinia.R;

/**
 * Sets up the lists' pull-to-refresh and starts their first load.
 */
public class RefreshLayoutUtils {

    public static void initOnCreate(SwipeRefreshLayout refreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setColorSchemeResources(R.color.bg_red);
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Shows the spinner and loads the first page (also when pull-to-refresh is disabled), once the
     * view is attached, so a screen's onStart has read its extras by then.
     */
    public static void refreshOnCreate(final SwipeRefreshLayout refreshLayout, final SwipeRefreshLayout.OnRefreshListener listener) {
        // setRefreshing only shows the spinner and does not call onRefresh, so the listener is
        // called directly inside the posted runnable.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                listener.onRefresh();
            }
        });
    }
}
