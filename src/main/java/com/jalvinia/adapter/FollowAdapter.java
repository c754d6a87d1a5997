/*
 * Shows the teams the user follows, each with an avatar and a name. A load-more footer is appended
 * once the list reaches GlobalContanst.PAGE_SIZE items, and the same threshold drives
 * getItemCount, getItemViewType and canLoadMore. The caller sets loading with setLoading to block
 * repeated loads and to switch the footer's icons. A row click calls onItemClick and a click on
 * the "more" icon calls onItemClickUn, both with the layout position.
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
import com.jalvinia.bean.FollowTeamData;
import com.jalvinia.utils.GlobalContanst;

import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.ViewHolder> {

    List<FollowTeamData.FollowTeamInfo> teamList;
    FollowTeamData.FollowTeamInfo teamInfo;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;
    private boolean loading = false;
    Context mContext;
    OnItemClickLitener mOnItemClickLitener;
    private LayoutInflater inflater;

    public FollowAdapter(List<FollowTeamData.FollowTeamInfo> teamList, Context mContext) {
        this.teamList = teamList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // getItemId returns the position, so these stable ids follow row positions rather than
        // teams.
        setHasStableIds(true);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean canLoadMore() {
        // Returns true only when a full page is present and no load is running. For example,
        // PAGE_SIZE items with loading false gives true.
        return teamList.size() >= GlobalContanst.PAGE_SIZE && !loading;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder = null;
        switch (i) {
            case TYPE_LOAD_MORE:
                viewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.load_more, viewGroup,
                        false));
                break;
            default:
                viewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_myfollow,
                        viewGroup, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.update(i);
    }

    @Override
    public int getItemCount() {
        if (teamList.size() >= GlobalContanst.PAGE_SIZE) {
            // One extra row is reserved for the footer once the list reaches PAGE_SIZE.
            return teamList.size() + 1;
        } else {
            return teamList.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last row, and only when the list has at least PAGE_SIZE items.
        return (teamList.size() >= GlobalContanst.PAGE_SIZE && position ==
                getItemCount() - 1) ? TYPE_LOAD_MORE : TYPE_NORMAL;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ViewHolder(View itemView) {
            super(itemView);
        }

        protected void update(int position) {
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
            // Both icons follow the same loading flag, so they appear and disappear together.
            iconLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            iconFinish.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public class ItemViewHolder extends ViewHolder {
        ImageView mTeamImg, vMore;
        TextView mTeamTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTeamImg = (ImageView) itemView.findViewById(R.id.iv);
            mTeamTitle = (TextView) itemView.findViewById(R.id.tv);
            vMore = (ImageView) itemView.findViewById(R.id.v_more);
        }

        @Override
        public void update(final int position) {
            // Overwrites the adapter-wide field with the team for this row.
            teamInfo = teamList.get(position);
            // A placeholder is shown until the avatar loads. Loading into a recycled view replaces
            // that view's previous request.
            Glide.with(mContext).load(teamInfo.team_avatar).placeholder(R.mipmap.video_default)
                    .into(mTeamImg);
            mTeamTitle.setText(teamInfo.team_name);
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition() is read at click time, not captured when the row was
                        // bound.
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, pos);
                    }
                });
            }

            // Unlike the row click, this listener is attached whether or not an item listener is
            // set. It reads mOnItemClickLitener only when clicked.
            vMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getLayoutPosition();
                    mOnItemClickLitener.onItemClickUn(itemView, pos);
                }
            });
        }
    }

    /**
     * Callbacks for a row click and for a click on the row's "more" icon.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int pos);

        void onItemClickUn(View view, int pos);
    }
}
