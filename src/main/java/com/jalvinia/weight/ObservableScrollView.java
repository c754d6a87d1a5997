/*
 * Reports each vertical scroll step to a listener as one of two calls, chosen by comparing the
 * scroll offset before and after the change.
 */
package com.jalvinia.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** ScrollView that tells which way it scrolls. */
public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        void scrollOritentionUp();

        void scrollOritentionDown();
    }

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Changes that are only horizontal, and any change while no listener is set, report
        // nothing.
        if (scrollListener == null || t == oldt) {
            return;
        }
        // A growing offset t, meaning the content moves toward its end, calls scrollOritentionUp;
        // a shrinking offset calls scrollOritentionDown.
        if (t > oldt) {
            scrollListener.scrollOritentionUp();
        } else {
            scrollListener.scrollOritentionDown();
        }
    }
}
