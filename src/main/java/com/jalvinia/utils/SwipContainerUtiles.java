/*
 * Sets a SwipeRefreshLayout's refreshing state either at once or, when post is true, through the
 * view's message queue so that it runs after the pending layout.
 */
package com.jalvinia.utils;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout 的刷新状态；首次布局前调用时等布局完成再设置
 */
public class SwipContainerUtiles {

    public static void setRefreshing(final SwipeRefreshLayout layout, final boolean refreshing, boolean post) {
        if (post) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    layout.setRefreshing(refreshing);
                }
            });
        } else {
            layout.setRefreshing(refreshing);
        }
    }
}
