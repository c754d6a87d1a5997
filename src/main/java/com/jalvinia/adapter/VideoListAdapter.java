/*
 * Shows Video items as item_video rows in a RecyclerView, with one load-more footer row added once
 * the list reaches GlobalContanst.PAGE_SIZE items. getItemCount and getItemViewType share that
 * threshold, and onBindViewHolder hands each position to the holder's update. When viewFlag is
 * true, each row shows a delete icon whose clicks go to onItemUnFollowClick, while clicks on the
 * row itself go to onItemClick. The caller drives paging through canLoadMore and setLoading. The
 * list is kept by reference, so the caller changes it and notifies the adapter.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvinia.R;
import com.jalvinia.bean.Video;
import com.jalvinia.utils.GlobalContanst;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder>{
    private ArrayList<Video> mVideoList;
    Context mContext;
    /**
     * One field shared by every row holder; each bind overwrites it.
     */
    Video videoData;
    private LayoutInflater inflater;
    private boolean loading = false;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;
    OnItemClickLitener mOnItemClickLitener;
    /**
     * Read in the ItemViewHolder constructor, so changing it after holders exist does not affect
     * rows already created.
     */
    boolean viewFlag;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public void setLoading( boolean loading ){
        this.loading = loading;
    }
    /**
     * Example, were PAGE_SIZE 10: a list of 10 with loading false allows another page, while a
     * list of 7 never does.
     */
    public boolean canLoadMore(){
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE && !loading;
    }
    public VideoListAdapter(ArrayList<Video> mVideoList , Context context ,boolean viewFlag){
        this.viewFlag = viewFlag;
        this.mVideoList = mVideoList;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // Ids follow positions, because getItemId returns the position itself.
        setHasStableIds(true);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Left null only for an unknown view type; getItemViewType returns just the two types
        // handled here.
        ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                holder = new ItemViewHolder(inflater.inflate(R.layout.item_video, parent, false));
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
        // Were PAGE_SIZE 10, 10 videos give 11 rows with the footer at position 10, and 9 videos
        // give 9 rows with no footer.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE
                ? mVideoList.size() + 1 : mVideoList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // The same PAGE_SIZE threshold keeps the footer type and the row count in step.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE
                && position == getItemCount() - 1 ? TYPE_LOAD_MORE : TYPE_NORMAL;
    }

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
        ImageView videoDel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mNewImg = (ImageView) itemView.findViewById(R.id.video_img);
            mNewTitle = (TextView) itemView.findViewById(R.id.video_title);
            mNewCount = (TextView) itemView.findViewById(R.id.video_watch_count);
            mNewTime = (TextView) itemView.findViewById(R.id.video_time);
            videoDel = (ImageView) itemView.findViewById(R.id.video_delete);
            // The icon is only ever made visible here. With viewFlag false, it keeps the
            // visibility set in the item_video layout.
            if(viewFlag) videoDel.setVisibility(View.VISIBLE);
        }

        @Override
        public void update(int position) {
            // Positions reaching here are list indexes, since the footer is the only row past the
            // end of the list.
            videoData = mVideoList.get(position);
            // DiskCacheStrategy.ALL lets Glide keep both the downloaded image and the resized
            // result on disk.
            Glide.with(mContext)
                    .load(videoData.thumb.getImg())
                    .diskCacheStrategy( DiskCacheStrategy. ALL)
                    .placeholder(R.mipmap.video_default)
                    .into(mNewImg);
            mNewTitle.setText(videoData.alias);
            // The time view is filled with the publisher value rather than a date.
            mNewTime.setText(videoData.getPublisher());
            mNewCount.setText(videoData.play_count);
            // Both listeners depend on this check. With no callback set before binding, neither
            // the row nor its delete icon reacts to clicks.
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
                videoDel.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        // Passes the delete icon itself, not the row view, along with the row's
                        // current layout position.
                        mOnItemClickLitener.onItemUnFollowClick( v ,pos);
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
            // Both icons track the same flag, so they appear together while loading and are both
            // gone otherwise.
            iconLoading.setVisibility( loading ? View.VISIBLE : View.GONE);
            iconFinish.setVisibility( !loading ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Implementers must handle both callbacks. The second fires only from the delete icon, which
     * this adapter makes visible only when viewFlag is set.
     */
    public static interface OnItemClickLitener{
        void onItemClick(View View , int position);
        void onItemUnFollowClick( View view ,int position);
    }
}
