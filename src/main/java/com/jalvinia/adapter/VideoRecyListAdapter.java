/*
 * Shows a caller-owned list of BaseVideoBean rows in a RecyclerView and appends one load-more
 * footer once the list reaches GlobalContanst.PAGE_SIZE entries. getItemCount and getItemViewType
 * share that threshold, onCreateViewHolder inflates a layout by view type, and onBindViewHolder
 * calls each holder's update. The footer reads the loading flag only when it is bound, so after
 * setLoading the last row must be rebound before its icons change.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.utils.GlobalContanst;

import java.util.ArrayList;

public class VideoRecyListAdapter extends RecyclerView.Adapter<VideoRecyListAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Written by every ItemViewHolder.update, so it holds whichever bean was bound last, not the
     * bean of any particular row.
     */
    BaseVideoBean videoData;
    /**
     * Read by canLoadMore and by LoadMoreViewHolder.update; changed only through setLoading.
     */
    private boolean loading = false;
    private ArrayList<BaseVideoBean> mVideoList;
    Context mContext;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;
    boolean viewFlag;

    OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean canLoadMore() {
        // True only when at least one full page is listed and no load is running; for example, a
        // list of exactly PAGE_SIZE items with loading false returns true.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE && !loading;
    }

    public VideoRecyListAdapter(ArrayList<BaseVideoBean> mVideoList, Context context, boolean viewFlag) {
        this.viewFlag = viewFlag;
        // Keeps the caller's list object itself, so later changes to it show up once the caller
        // notifies the adapter.
        this.mVideoList = mVideoList;
        mContext = context;
        inflater = LayoutInflater.from(context);
        // Ids come from getItemId, which returns the position, so an item's id follows its row
        // index rather than its data.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case TYPE_LOAD_MORE:
                View loadMoreView = inflater.inflate(R.layout.activity_item_load_more, parent, false);
                holder = new LoadMoreViewHolder(loadMoreView);
                break;
            case TYPE_NORMAL:
            default:
                View view0 = inflater.inflate(R.layout.item_video_3, parent, false);
                holder = new ItemViewHolder(view0);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.update(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // With N items and N >= PAGE_SIZE the count is N + 1, and the last index, N, is the
        // footer; below the threshold no footer row is counted.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE ? mVideoList.size() + 1 : mVideoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same PAGE_SIZE threshold as getItemCount, so the footer lines up with the extra row.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE && position == getItemCount() - 1 ?
                TYPE_LOAD_MORE : TYPE_NORMAL;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default; subclasses override it, so onBindViewHolder needs no type
         * check.
         */
        protected void update(int position) {
        }
    }

    public class ItemViewHolder extends ViewHolder {
        ImageView mNewImg;
        TextView mNewTitle, mNewCount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mNewImg = (ImageView) itemView.findViewById(R.id.video_img);
            mNewTitle = (TextView) itemView.findViewById(R.id.video_title);
            mNewCount = (TextView) itemView.findViewById(R.id.video_watch_count);
        }

        @Override
        public void update(int position) {
            videoData = mVideoList.get(position);
            Glide.with(mContext).load(videoData.getImg()).asBitmap().into(mNewImg);
            mNewTitle.setText(videoData.getTitle());
            mNewCount.setText(videoData.getPub_time());
            // A listener set after this row was bound reaches the row only on its next bind.
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time, so a row that moved since binding
                        // reports where it now sits.
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, pos);
                    }
                });
            }

        }
    }

    public class LoadMoreViewHolder extends ViewHolder {
        protected View iconLoading;
        protected View iconFinish;

        protected LoadMoreViewHolder(View itemView) {
            super(itemView);
            iconLoading = itemView.findViewById(R.id.item_load_more_icon_loading);
            iconFinish = itemView.findViewById(R.id.item_load_more_icon_finish);
        }

        @Override
        protected void update(int position) {
            // While loading, the loading icon shows and the finish icon is hidden; otherwise the
            // reverse.
            iconLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            iconFinish.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

}
