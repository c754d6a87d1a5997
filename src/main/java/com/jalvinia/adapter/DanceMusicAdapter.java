/*
 * Lists dance music titles with a two-digit rank and a color for the top three. Once the list
 * holds 25 or more items, a load-more footer row is appended. getItemCount, getItemViewType and
 * canLoadMore all use the same threshold of 25, and setLoading changes what both canLoadMore and
 * the footer report. onCreateViewHolder picks the holder class from the view type, and
 * onBindViewHolder calls that holder's update override.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.DanceMusicData;

import java.util.List;

public class DanceMusicAdapter extends RecyclerView.Adapter<DanceMusicAdapter.ViewHolder> {

    DanceMusicData.DanceMusic danceMusic;
    OnItemClickLitener mOnItemClickLitener;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. Any code
     * other than TYPE_LOAD_MORE builds a normal item.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_LOAD_MORE = 1;
    /**
     * Read by canLoadMore and by the footer when it is bound. Changing it does not redraw the
     * footer until that row is bound again.
     */
    private boolean loading = false;
    private List<DanceMusicData.DanceMusic> danceMusicList;
    /**
     * When true, the first row shows the hot icon.
     */
    boolean viewTag;
    private LayoutInflater inflater;

    public DanceMusicAdapter(Context mContext, List<DanceMusicData.DanceMusic> danceMusicList,
                             boolean viewTag) {
        this.danceMusicList = danceMusicList;
        this.viewTag = viewTag;
        inflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean canLoadMore() {
        // For example, 25 items with loading false gives true, 25 items with loading true gives
        // false, and 24 items always gives false.
        return danceMusicList.size() >= 25 && !loading;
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
                viewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_dancemusic,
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
        if (danceMusicList.size() >= 25) {
            // For example, 25 items give 26 rows, and position 25 is the footer.
            return danceMusicList.size() + 1;
        } else {
            return danceMusicList.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 30 items the count is 31, so only position 30 is the footer; below 25
        // items, every row is TYPE_NORMAL.
        return (danceMusicList.size() >= 25 && position ==
                getItemCount() - 1) ? TYPE_LOAD_MORE : TYPE_NORMAL;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Base update does nothing. Subclasses override it to bind their own row.
         */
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
            // Both footer icons use the same condition, so they are shown or hidden together.
            iconLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            iconFinish.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public class ItemViewHolder extends ViewHolder {
        TextView mTitle, mNum;
        ImageView hotIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.hot_title);
            mNum = (TextView) itemView.findViewById(R.id.hot_num);
            hotIcon = (ImageView) itemView.findViewById(R.id.hot_icon);
        }

        @Override
        protected void update(final int position) {
            // Overwrites the adapter-wide field with the entry for this row.
            danceMusic = danceMusicList.get(position);
            mTitle.setText(danceMusic.title);
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured when the row was bound.
                        mOnItemClickLitener.onItemClick(itemView, position);
                    }
                });
            }
            // Positions below 9 get a leading zero: position 0 shows "01", position 8 shows "09"
            // and position 9 shows "10".
            if (position < 9) {
                mNum.setText("0" + (position + 1));
            } else {
                mNum.setText((position + 1) + "");
            }

            if (position == 0 && viewTag) {
                hotIcon.setVisibility(View.VISIBLE);
            } else {
                hotIcon.setVisibility(View.GONE);
            }

            // Positions 0 to 2 each get their own color and all others get #333333. The final
            // branch resets colors on recycled holders.
            if (position == 0) {
                mNum.setTextColor(Color.parseColor("#e31e1e"));
            } else if (position == 1) {
                mNum.setTextColor(Color.parseColor("#fba01c"));
            } else if (position == 2) {
                mNum.setTextColor(Color.parseColor("#1da1f2"));
            } else {
                mNum.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int postion);
    }
}
