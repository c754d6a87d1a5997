/*
 * Feeds a RecyclerView of search-result videos that arrive in pages of GlobalContanst.PAGE_SIZE.
 * Once the list holds at least a full page, one footer row is appended, and its icons show either
 * loading or finished according to the flag the caller sets with setLoading. Video rows use one of
 * two layouts, chosen once by viewFlag in the constructor. Each video row loads its cover with
 * Glide and highlights the application's current search words in the title. canLoadMore tells the
 * caller when to fetch the next page, and row clicks go to a listener that must be set before the
 * rows are bound.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.StringUtil;

import java.util.ArrayList;

public class SearchVideoAdapter extends RecyclerView.Adapter<SearchVideoAdapter.ViewHolder> {

    /**
     * Kept by reference from the constructor, so items the caller adds to this list appear once
     * the adapter is notified.
     */
    private ArrayList<BaseVideoBean> mVideoList;
    Context mContext;
    OnItemClickLitener mOnItemClickLitener;
    private LayoutInflater inflater;
    /**
     * Shared by all rows and overwritten on each bind, so it only holds the item of the last bound
     * row.
     */
    BaseVideoBean videoData;
    /**
     * True selects the item_video_new layout for video rows, false selects item_video_hot.
     */
    boolean viewFlag;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;
    /**
     * Controls the footer icons, and the footer only shows a change once it is bound again.
     */
    private boolean loading = false;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * For example, with a PAGE_SIZE of 20, a list of 19 gives false and a list of 40 gives true,
     * unless a load is in progress.
     */
    public boolean canLoadMore() {
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE
                && !loading;
    }


    public SearchVideoAdapter(ArrayList<BaseVideoBean> list, Context context, boolean viewFlag) {
        this.viewFlag = viewFlag;
        mVideoList = list;
        mContext = context;
        inflater = LayoutInflater.from(context);
        // Ids come from getItemId as positions, so an id stays with a row slot, not with a video.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_LOAD_MORE:
                viewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.activity_item_load_more, viewGroup, false));
                break;
            case TYPE_NORMAL:
            default:
                if (viewFlag) {
                    viewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_video_new, viewGroup, false));
                } else {
                    viewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_video_hot, viewGroup, false));
                }
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Each holder binds itself: the footer sets its icons, a video row fills in its fields,
        // and the base holder does nothing.
        viewHolder.update(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // a full page gets an extra footer row for loading more
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE ? mVideoList.size() + 1 : mVideoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same PAGE_SIZE threshold as getItemCount. For example, with 20 items there are 21
        // rows and row 20 is the footer.
        return mVideoList.size() >= GlobalContanst.PAGE_SIZE
                && position == getItemCount() - 1 ?
                TYPE_LOAD_MORE : TYPE_NORMAL;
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
            // Only one icon is visible at a time: the spinner while loading, and the finish mark
            // otherwise.
            iconLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            iconFinish.setVisibility(loading ? View.GONE : View.VISIBLE);

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ViewHolder(View itemView) {
            super(itemView);
        }

        protected void update(int position) {
        }

    }

    public class ItemViewHolder extends ViewHolder {
        ImageView mNewImg;
        TextView mNewTitle, mNewTime, mNewComment, mNewCount;


        public ItemViewHolder(View itemView) {
            super(itemView);
            mNewImg = (ImageView) itemView.findViewById(R.id.cover);
            mNewTitle = (TextView) itemView.findViewById(R.id.title);
            mNewCount = (TextView) itemView.findViewById(R.id.p_count);
            mNewTime = (TextView) itemView.findViewById(R.id.p_time);
            mNewComment = (TextView) itemView.findViewById(R.id.p_comment);

        }

        @Override
        public void update(final int position) {
            // Only video rows index the list; the footer position, which equals the list size,
            // gets a LoadMoreViewHolder and never reaches this line.
            videoData = mVideoList.get(position);
            Glide.with(mContext).load(videoData.getImg()).asBitmap().placeholder(R.mipmap.video_default).into(mNewImg);
            try {
                // The words to highlight come from the application object; if highlighting throws,
                // the error is printed and the title is left as it was.
                SpannableStringBuilder textString = StringUtil.highlight(videoData.getTitle(), JalviNiaApplication.getInstance().searchWords);
                mNewTitle.setText(textString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mNewTime.setText(videoData.getPub_time());
            mNewComment.setText(videoData.getComment_count());
            mNewCount.setText(videoData.getPlay_count());
            // With no listener set at bind time, nothing is attached, and a recycled view keeps
            // any listener from an earlier bind.
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so it matches where the row
                        // is shown now, even if the list has shifted since the bind.
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, pos);
                    }
                });
            }
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
