// Stand-in for lzy HeaderViewPager's HeaderScrollHelper (com.lzy.widget): tells HeaderViewPager which
// view of the current page scrolls.
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {

    public interface ScrollableContainer {
        /** The list/scroll view of the page, or null when the page has none. */
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        mCurrentScrollableContainer = scrollableContainer;
    }

    /** True when the current page's scrollable view shows its first row (or there is none). */
    public boolean isTop() {
        View view = mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
        // The library checks each view type (list, ScrollView, RecyclerView, WebView) on its own
        // way; here canScrollVertically(-1) serves for all.
        return view == null || !view.canScrollVertically(-1);
    }
}
