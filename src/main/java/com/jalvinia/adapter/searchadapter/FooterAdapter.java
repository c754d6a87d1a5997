/*
 * Adds an optional trailing footer row after a subclass's content rows. getItemCount adds one slot
 * after the content, getItemViewType tags that slot as TYPE_FOOTER, and onCreateViewHolder and
 * onBindViewHolder either build the footer TextView here or pass the call to the abstract content
 * methods. The footer text follows canLoadMore.
 */
package com.jalvinia.adapter.searchadapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView 适配器：内容行之后可带一个页脚行，显示"正在加载..."或"没有更多了"
 */
public abstract class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Integer.MIN_VALUE keeps the footer type apart from content types, so getContentItemType must
     * never return it.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    /**
     * Starts true, so the footer shows the loading text until setCanLoadMore(false) is called.
     */
    private boolean canLoadMore = true;

    public abstract boolean useFooter();

    public abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentItemView(RecyclerView.ViewHolder holder, int position);

    public abstract int getContentItemCount();

    public abstract int getContentItemType(int position);

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    /** 是否还能加载下一页；页脚随之刷新 */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (useFooter()) {
            // The footer always sits right after the last content row, at index 10 when there are
            // 10 rows.
            notifyItemChanged(getContentItemCount());
        }
    }

    private boolean hasFooter() {
        // An empty list gets no footer, so an empty page never shows the loading text.
        return useFooter() && getContentItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return getContentItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && position == getContentItemCount()) {
            return TYPE_FOOTER;
        }
        return getContentItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            // Converts 12dp to pixels: at density 2.0 this gives 24px of top and bottom padding.
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(0, pad, 0, pad);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateContentItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so content positions reach
        // onBindContentItemView unchanged.
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(canLoadMore ? "正在加载..." : "没有更多了");
        } else {
            onBindContentItemView(holder, position);
        }
    }
}
