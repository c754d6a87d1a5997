/*
 * Stacks a spinner, an error text and an empty text in one FrameLayout, together with one content
 * view that a caller supplies, and shows exactly one of them by a state number. The constructor
 * builds the three state views and starts in the loading state. Taps on the error or empty text go
 * to the registered callback.
 */
package com.jalvinia.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面状态：1 加载中，2 出错，3 空，4 内容
 */
public class PageStateManager extends FrameLayout {

    /**
     * Receives taps on the error and empty views; while no callback is set, both taps are ignored.
     */
    public interface PageStateCallBack {
        void onErrorClick();

        void onEmptyClick();
    }

    private final ProgressBar loadingView;
    private final TextView errorView;
    private final TextView emptyView;
    private View contentView;
    private PageStateCallBack callBack;

    public PageStateManager(Context context) {
        super(context);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = stateText(context, "网络不给力，点击重试");
        emptyView = stateText(context, "没有找到相关内容");
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onErrorClick();
                }
            }
        });
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onEmptyClick();
                }
            }
        });
        setPageState(1);
    }

    /**
     * Adds a centred text view that fills the parent, so its whole area is tappable.
     */
    private TextView stateText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tv;
    }

    /**
     * Puts the content view at child index 0, below the state views, and resets to loading; a
     * later setPageState(4) shows it.
     */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPageState(1);
    }

    /**
     * Holds a single callback; a second call replaces the first.
     */
    public void addCallBack(PageStateCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Any number other than 1–4 hides every view; before a content view is set, state 4 shows
     * nothing.
     */
    public void setPageState(int state) {
        loadingView.setVisibility(state == 1 ? VISIBLE : GONE);
        errorView.setVisibility(state == 2 ? VISIBLE : GONE);
        emptyView.setVisibility(state == 3 ? VISIBLE : GONE);
        if (contentView != null) {
            contentView.setVisibility(state == 4 ? VISIBLE : GONE);
        }
    }
}
