/*
 * Turns touch moves at the top of the list into a growing header and starts a refresh when that
 * header is released past a trigger height. It starts loading more from a tap on the footer or,
 * with auto load, from scrolling to the end. The view is its own scroll listener and forwards
 * events to any listener a caller sets. The refresh and load flags stay set until stopRefresh and
 * stopLoadMore, which blocks repeated requests in between.
 */
package com.jalvinia.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (a header that grows while pulled) and load more (a footer
 * that is tapped, or reached by scrolling when auto load is on).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Damping of the pull: the header grows by the finger distance divided by 1.8, e.g. a 90 px
     * drag adds 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private final LinearLayout mHeaderView;
    private final TextView mHeaderText;
    private final TextView mFooterView;
    /**
     * 60 dp in pixels, e.g. 180 px at density 3; the footer's padding is a quarter of it.
     */
    private final int mTriggerHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mEnableAutoLoad = true;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private boolean mFooterAdded;
    /**
     * -1 means there is no touch baseline yet; the next event sets one.
     */
    private float mLastY = -1;
    private String mRefreshTime = "";

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mHeaderView.addView(mHeaderText);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Starts at height 0 and is not selectable, so it stays invisible until pulled.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int pad = mTriggerHeight / 4;
        mFooterView.setPadding(pad, pad, pad, pad);
        mFooterView.setText("查看更多");
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter is set; later setAdapter calls skip
        // it.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also hides the footer; startLoadMore then returns early for both taps and auto load.
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    /**
     * Always collapses the header, even when no refresh was running.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        setHeaderHeight(0);
    }

    /**
     * Restores the footer label only if a load was in progress.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // Returns while a load is running, so a tap during an auto load does not ask twice.
        if (!mEnablePullLoad || mPullLoading || mListener == null) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        mListener.onLoadMore();
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move can arrive without a DOWN this view saw, so the first event seeds the baseline.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulls only at the top row and only when dragging down or with the header already
                // open, so dragging up shrinks an open header before the list scrolls.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderText.setText(getHeaderHeight() > mTriggerHeight ? "松开刷新数据" : "下拉刷新\n" + mRefreshTime);
                    // Consumes the move, so the list itself does not scroll while the header
                    // changes.
                    return true;
                }
                break;
            // UP, CANCEL and any other action end the pull and reset the baseline.
            default:
                mLastY = -1;
                // Released past the trigger, the header holds at trigger height and a refresh
                // starts; released short of it, the header collapses, but during a refresh it
                // stays open.
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mTriggerHeight) {
                    mPullRefreshing = true;
                    setHeaderHeight(mTriggerHeight);
                    mHeaderText.setText("正在刷新...");
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                    return true;
                } else if (!mPullRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Stores the caller's listener instead of replacing this view, which the constructor
     * registered through super, as the list's scroll listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Header and footer rows alone do not pass the count test, so a list with no data rows never
     * auto-loads; the caller's listener sees every scroll after the check.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // the last row shown is the footer: ask for more when auto load is on
        if (mEnableAutoLoad && visibleItemCount > 0 && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
