/*
 * Binds a list of BaseVideoBean items to a RecyclerView, adding one load-more footer row once the
 * list holds at least GlobalContanst.PAGE_SIZE items. getItemCount and getItemViewType share that
 * threshold. onCreateViewHolder picks a holder by view type, and onBindViewHolder hands the
 * position to that holder's own update method. The caller drives paging: it checks canLoadMore and
 * calls setLoading around its fetch, and the footer reads the loading flag when it is bound. The
 * list is held by reference, so the caller changes it and notifies the adapter itself.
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

/**
 * 最新和热门video
 *
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>{

    private ArrayList<BaseVideoBean> mVideoList;
    Context mContext;
    /**
     * Shared by every ItemViewHolder: each bind overwrites it with the item at the bound position,
     * so it only reflects the most recent bind.
     */
    BaseVideoBean videoData;
    private LayoutInflater inflater;
    /**
     * Read by canLoadMore and by the footer when it is bound. setLoading does not redraw the
     * footer, so the icons change only after the footer is rebound.
     */
    private boolean loading = false;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;
    OnItemClickLitener mOnItemClickLitener;
    /**
     * Chooses the row layout: true gives item_video_new and false gives item_video_hot. Both
     * layouts must hold the view ids that ItemViewHolder looks up.
     */
    boolean viewFlag;
    /**
     * Only rows bound after this call get a click listener, because ItemViewHolder.update attaches
     * one only when a callback is already set.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public void setLoading( boolean loading ){
        this.loading = loading;
    }
    /**
     * True when at least a full page is shown and no fetch is running. For example, were PAGE_SIZE
     * 10, a list of 9 never loads more, while a list of 10 does unless loading is set.
     */
    public boolean canLoadMore(){
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE && !loading;
    }
    public VideoAdapter(ArrayList<BaseVideoBean> mVideoList , Context context ,boolean viewFlag){
        this.viewFlag = viewFlag;
        this.mVideoList = mVideoList;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // Stable ids are declared, but getItemId returns the position, so an id follows the row
        // slot rather than the video in it.
        setHasStableIds(true);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                if(viewFlag ){
                    holder = new ItemViewHolder(inflater.inflate(R.layout.item_video_new, parent, false));
                }else {
                    holder = new ItemViewHolder(inflater.inflate(R.layout.item_video_hot, parent, false));
                }
                break;
            case TYPE_LOAD_MORE:
                holder = new LoadMoreViewHolder(inflater.inflate(R.layout.activity_item_load_more, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        // Adds one footer row only for a list of at least PAGE_SIZE items. Were PAGE_SIZE 10, 10
        // videos give 11 rows and 9 videos give 9.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE
                ? mVideoList.size() + 1 : mVideoList.size();
    }
    /**
     * Example, were PAGE_SIZE 10 with 10 videos: getItemCount is 11, so position 10 is the footer
     * and positions 0 to 9 are videos. With 9 videos, no position is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // The same PAGE_SIZE threshold as getItemCount, so the footer type and the extra row agree.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE
                && position == getItemCount() - 1 ? TYPE_LOAD_MORE : TYPE_NORMAL;
    }

    /**
     * Base holder whose update does nothing, so onBindViewHolder can call update on either holder
     * type without checking which it is.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewHolder(View itemView) {
            super(itemView);
        }

        protected void update(int position){}
    }
    public class ItemViewHolder extends ViewHolder {
        ImageView mNewImg;
        TextView mNewTitle;
        TextView mNewCount;
        TextView mNewTime;
        TextView mNewComment;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mNewImg = (ImageView) itemView.findViewById(R.id.cover);
            mNewTitle = (TextView) itemView.findViewById(R.id.title);
            mNewCount = (TextView) itemView.findViewById(R.id.p_count);
            mNewTime = (TextView) itemView.findViewById(R.id.p_time);
            mNewComment = (TextView) itemView.findViewById(R.id.p_comment);
        }

        @Override
        public void update( int position) {
            // Position indexes the list directly. This holds because the footer is always the last
            // row, after every list index.
            videoData = mVideoList.get(position);
            Glide.with(mContext)
                    .load(videoData.getImg())
                    .asBitmap()
                    .placeholder(R.mipmap.video_default)
                    .into(mNewImg);
            mNewTitle.setText(videoData.getTitle());
            mNewTime.setText(videoData.getPub_time());
            mNewComment.setText(videoData.getComment_count());
            mNewCount.setText(videoData.getPlay_count());

            // The listener reads getLayoutPosition when clicked instead of capturing position, so
            // a click reports the row's current place even if items moved after binding.
            if(mOnItemClickLitener != null)
            {
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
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
        protected void update( int position) {
            // Both icons follow the same flag, so both are visible while loading and both are gone
            // otherwise.
            iconLoading.setVisibility( loading ? View.VISIBLE : View.GONE);
            iconFinish.setVisibility( !loading ? View.GONE : View.VISIBLE);
        }
    }
    public static interface OnItemClickLitener{
        void onItemClick(View View , int position);
    }
}
