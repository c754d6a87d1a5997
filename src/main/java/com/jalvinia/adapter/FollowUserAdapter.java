/*
 * Shows the users the current user follows, using the same item_myfollow layout as the team list,
 * with the avatar and username in the image and title views. A load-more footer is appended once
 * the list reaches GlobalContanst.PAGE_SIZE items, and the same threshold drives getItemCount,
 * getItemViewType and canLoadMore. The caller toggles setLoading to control the footer icons and
 * to stop canLoadMore from allowing another load. A row click calls onItemClick and a click on the
 * "more" icon calls onItemClickUn, both with the layout position.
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
import com.jalvinia.bean.FollowUserData;
import com.jalvinia.utils.GlobalContanst;
import com.lidroid.xutils.HttpUtils;

import java.util.List;

public class FollowUserAdapter extends RecyclerView.Adapter<FollowUserAdapter.ViewHolder> {

    List<FollowUserData.FollowUserInfo> userList;
    FollowUserData.FollowUserInfo userInfo;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;
    private boolean loading = false;
    Context mContext;
    OnItemClickLitener mOnItemClickLitener;
    private LayoutInflater inflater;
    HttpUtils utils;

    public FollowUserAdapter(List<FollowUserData.FollowUserInfo> userList, Context mContext) {
        this.userList = userList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // getItemId returns the position, so these stable ids follow row positions rather than
        // users.
        setHasStableIds(true);
        utils = new HttpUtils();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean canLoadMore() {
        // For example, with PAGE_SIZE users and loading false this returns true. With fewer users,
        // or while loading, it returns false.
        return userList.size() >= GlobalContanst.PAGE_SIZE && !loading;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder = null;
        // The view type from getItemViewType selects the layout. Any code other than
        // TYPE_LOAD_MORE produces a normal user row.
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
        if (userList.size() >= GlobalContanst.PAGE_SIZE) {
            // When a full page is present, one extra row is reserved for the footer at the end.
            return userList.size() + 1;
        } else {
            return userList.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The same PAGE_SIZE threshold as getItemCount decides whether the last row is the footer.
        return (userList.size() >= GlobalContanst.PAGE_SIZE && position == getItemCount() - 1) ? TYPE_LOAD_MORE : TYPE_NORMAL;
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
            // Both icons share the loading condition, so they become visible or hidden together.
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
            // Overwrites the adapter-wide field with the user for this row.
            userInfo = userList.get(position);
            // Shows the placeholder until the avatar arrives. A recycled view's earlier request is
            // replaced by this one.
            Glide.with(mContext).load(userInfo.avatar).placeholder(R.mipmap.video_default)
                    .into(mTeamImg);
            mTeamTitle.setText(userInfo.username);
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when clicked, so it reflects the current layout
                        // rather than the bind-time position.
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, pos);
                    }
                });
            }

            // This listener is attached even when no item listener is set. It reads
            // mOnItemClickLitener only at click time.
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
     * Callbacks for a row click and for a click on the row's "more" icon, each with the layout
     * position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int pos);

        void onItemClickUn(View view, int pos);
    }
}
