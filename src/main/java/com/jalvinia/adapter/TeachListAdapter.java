/*
 * Feeds a RecyclerView of teaching entries, each shown as a name and an image, that arrive in
 * pages of GlobalContanst.PAGE_SIZE. While the list holds at least a full page, one footer row is
 * appended, and its icons follow the loading flag set through setLoading. canLoadMore tells the
 * caller whether another page may be requested. Images load through Picasso, with a default
 * picture for entries that have none. Row clicks go to a listener that must be set before the rows
 * are bound.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.bean.TeachListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TeachListAdapter extends RecyclerView.Adapter<TeachListAdapter.ViewHolder> {

    /**
     * Kept by reference and read without a null check, so the caller's list must be non-null and
     * its later changes show once the adapter is notified.
     */
    private List<TeachListBean.DataEntity> mTeachList;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;
    /**
     * Drives the footer icons, and a change shows only after the footer is bound again.
     */
    private boolean loading = false;
    private LayoutInflater inflater;
    Context mContext;

    /**
     * Shared by all rows and overwritten on each bind, so it only holds the entry of the last
     * bound row.
     */
    TeachListBean.DataEntity teamData;
    JalviNiaApplication application;
    BitmapUtils bitmapUtils;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

    }

    OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * For example, with a PAGE_SIZE of 20, 19 entries give false, and 20 or more give true only
     * while loading is false.
     */
    public boolean canLoadMore() {
        return mTeachList.size() >= GlobalContanst.PAGE_SIZE
                && !loading;
    }


    public TeachListAdapter(List<TeachListBean.DataEntity> results, Context context) {
        mTeachList = results;
        inflater = LayoutInflater.from(context);
        mContext = context;
        application = JalviNiaApplication.getInstance();
        // Ids are positions from getItemId, so they follow row slots, not entries.
        setHasStableIds(true);
        bitmapUtils = new BitmapUtils(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder;
        // The view type comes from getItemViewType, and any type other than the footer falls
        // through to a normal row.
        switch (viewType) {
            case TYPE_LOAD_MORE:
                viewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.activity_item_load_more, viewGroup, false));
                break;
            case TYPE_NORMAL:
            default:
                viewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_teach, viewGroup, false));
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Each holder binds itself, so the footer and entry rows need no type check here.
        viewHolder.update(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * For example, with a PAGE_SIZE of 20, 19 entries give 19 rows and 20 entries give 21.
     */
    @Override
    public int getItemCount() {
        // a full page gets an extra footer row for loading more
        return mTeachList.size() >= GlobalContanst.PAGE_SIZE ? mTeachList.size() + 1 : mTeachList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same PAGE_SIZE threshold keeps the footer position and getItemCount in agreement.
        return mTeachList.size() >= GlobalContanst.PAGE_SIZE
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
        TextView mNewTitle;


        public ItemViewHolder(View itemView) {
            super(itemView);
            mNewImg = (ImageView) itemView.findViewById(R.id.team_img);
            mNewTitle = (TextView) itemView.findViewById(R.id.team_title);

        }

        @Override
        public void update(final int position) {
            // Only entry rows reach this line, and their positions are always below the list size,
            // so the footer never indexes the list.
            teamData = mTeachList.get(position);
            mNewTitle.setText(teamData.getName());
            // When there is no image, any pending load is cancelled and the default picture is
            // shown.
            if (!StringUtil.isNull(teamData.getImg())) {
                // Picasso's new request for this view replaces any earlier one, and the default
                // picture shows until the image arrives.
                Picasso.with(mContext).load(teamData.getImg()).placeholder(R.mipmap.team_default).into(mNewImg);
            } else {
                // Without the cancel, a load started for this view's earlier entry could finish
                // late and cover the default picture.
                Picasso.with(mContext).cancelRequest(mNewImg);
                mNewImg.setImageResource(R.mipmap.team_default);
            }

            // With no listener set at bind time, nothing is attached, and a recycled view keeps
            // any listener it had before.
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it matches where the row is shown
                        // now rather than where it was bound.
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, pos);
                    }
                });
            }
        }
    }
}
