/*
 * Shows Video items in a RecyclerView, using the item_video_hot layout for every item, plus one
 * load-more footer row once the list reaches GlobalContanst.PAGE_SIZE items. getItemCount and
 * getItemViewType apply the same threshold. onCreateViewHolder builds a holder for each type, and
 * onBindViewHolder delegates to that holder's update. The caller controls paging through
 * canLoadMore and setLoading, and the footer reads the loading flag each time it is bound. The
 * list passed to the constructor is kept by reference, so the caller changes it and notifies the
 * adapter.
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
import com.jalvinia.bean.Video;
import com.jalvinia.utils.GlobalContanst;

import java.util.ArrayList;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.ViewHolder> {
    private ArrayList<Video> mVideoList;
    Context mContext;
    /**
     * Written by every ItemViewHolder bind, so it holds only the item bound last.
     */
    Video videoData;
    private LayoutInflater inflater;
    /**
     * Changing it through setLoading does not rebind the footer; the footer's icons change only on
     * its next bind.
     */
    private boolean loading = false;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;

    OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Example, were PAGE_SIZE 10: 10 or more items with loading false give true, while 9 items, or
     * loading true, give false.
     */
    public boolean canLoadMore() {
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE && !loading;
    }

    public VideoGridAdapter(ArrayList<Video> mVideoList, Context context) {
        this.mVideoList = mVideoList;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // Row ids equal positions (see getItemId), so after an insert the same id names a
        // different video.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                holder = new ItemViewHolder(inflater.inflate(R.layout.item_video_hot, parent, false));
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

        // One extra row is added for the footer once a full page is reached. Were PAGE_SIZE 10, 12
        // videos give 13 rows and 5 give 5.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE
                ? mVideoList.size() + 1 : mVideoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same PAGE_SIZE threshold keeps the footer row in step with getItemCount.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE
                && position == getItemCount() - 1 ? TYPE_LOAD_MORE : TYPE_NORMAL;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewHolder(View itemView) {
            super(itemView);

        }
        /**
         * Empty by default, so onBindViewHolder can call update on any holder; each subclass
         * supplies its own binding.
         */
        protected void update(int position){

        }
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
            // The footer is the last row, so every position bound here is a valid list index.
            videoData = mVideoList.get(position);
            Glide.with(mContext)
                    .load(videoData.thumb.getImg())
                    .asBitmap()
                    .placeholder(R.mipmap.video_default)
                    .into(mNewImg);
            // The title comes from the alias field, while the image comes from the thumb object.
            mNewTitle.setText(videoData.alias);
            mNewComment.setText(videoData.comment_count+"");
            try {
                // Keeps the first ten characters of the datetime. A null or shorter value throws;
                // the stack trace is printed and the time view keeps whatever text it held from an
                // earlier bind.
                String time = videoData.getDatetime().substring(0,10);
                mNewTime.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mNewCount.setText(videoData.play_count);

            // The listener is attached only when a callback exists at bind time. The click reads
            // getLayoutPosition when it happens, so the reported position is current.
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
            // The loading icon is always hidden but still takes its space, and the finish icon is
            // shown only while loading is true.
            iconLoading.setVisibility( View.INVISIBLE);
            iconFinish.setVisibility( loading ? View.VISIBLE : View.GONE);
        }
    }

    public static interface OnItemClickLitener {
        void onItemClick(View View, int position);
    }
}
