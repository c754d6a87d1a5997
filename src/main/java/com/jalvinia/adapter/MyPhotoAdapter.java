/*
 * Shows a user's published photo entries in a RecyclerView with an optional load-more footer. Once
 * userPhotos holds at least GlobalContanst.PAGE_SIZE entries, getItemCount adds one row and
 * getItemViewType marks the last position as TYPE_LOAD_MORE; onCreateViewHolder then builds a
 * LoadMoreViewHolder for that type and an ItemViewHolder for any other. Both holders extend the
 * inner ViewHolder, whose update(position) onBindViewHolder calls. The caller switches loading
 * through setLoading, and both canLoadMore and the footer's icons read it.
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
import com.jalvinia.bean.NetUserPhotoData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.StringUtil;

import java.util.List;

public class MyPhotoAdapter extends RecyclerView.Adapter<MyPhotoAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private final int TYPE_NORMAL = 0;          //普通Item View
    private final int TYPE_LOAD_MORE = 1;       //脚View

    Context mContext;
    List<NetUserPhotoData.NetUserPhoto> userPhotos;
    NetUserPhotoData.NetUserPhoto userPhoto;
    /**
     * Read by canLoadMore and by the footer's update; the footer shows a change only when it is
     * next bound.
     */
    private boolean loading = false;

    public MyPhotoAdapter(List<NetUserPhotoData.NetUserPhoto> userPhotos, Context context) {
        this.userPhotos = userPhotos;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.setHasStableIds(true);
    }
    OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener=mOnItemClickLitener;
    }
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Another page is allowed only when the list reached PAGE_SIZE and no load is running: a list
     * exactly PAGE_SIZE long returns true until setLoading(true).
     */
    public boolean canLoadMore() {
        return userPhotos.size() >= GlobalContanst.PAGE_SIZE && !loading;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            // The order of cases in a switch does not matter, so TYPE_LOAD_MORE still reaches its
            // own case; any other type gets a photo row.
            default:
                holder = new ItemViewHolder(inflater.inflate(R.layout.item_mypublish_photo, parent, false));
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
        // A list of PAGE_SIZE or more entries gets one extra row for the footer; a shorter list
        // has no footer and exactly one row per entry.
        return userPhotos.size() >= GlobalContanst.PAGE_SIZE ? userPhotos.size() +1  : userPhotos.size();
    }
    @Override
    public int getItemViewType(int position) {
        // The same PAGE_SIZE threshold as getItemCount, so the last position is the footer.
        return (userPhotos.size() >= GlobalContanst.PAGE_SIZE && position == getItemCount() -1) ? TYPE_LOAD_MORE : TYPE_NORMAL;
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
            iconLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            iconFinish.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
    public class ItemViewHolder extends ViewHolder {
        ImageView mPublishImg;
        TextView mPhotoNum;
        TextView mPhotoremark;
        public ItemViewHolder(View itemView) {
            super(itemView);
            mPublishImg = (ImageView) itemView.findViewById(R.id.publish_photo);
            mPhotoNum = (TextView) itemView.findViewById(R.id.photo_num);
            mPhotoremark = (TextView) itemView.findViewById(R.id.photo_remark);
        }
        @Override
        public void update(final int position) {
            // The entry is read into a local, so the adapter's userPhoto field is not written
            // here.
            NetUserPhotoData.NetUserPhoto userPhoto = userPhotos.get(position);
            // Entries with a null or empty photo list skip this block, so the image, count and
            // remark views are not updated for them.
            if (userPhoto.photos != null && userPhoto.photos.size() > 0) {
                // The count and remark appear only for entries with several photos: 3 photos shows
                // "3" with the remark, and a single photo hides both.
                if (userPhoto.photos.size() > 1) {
                    mPhotoNum.setVisibility(View.VISIBLE);
                    mPhotoNum.setText("" + userPhoto.photos.size());
                    mPhotoremark.setVisibility(View.VISIBLE);
                    mPhotoremark.setText(userPhoto.remark);
                } else {
                    mPhotoNum.setVisibility(View.GONE);
                    mPhotoremark.setVisibility(View.GONE);
                }
                // Only the first photo is loaded; the placeholder colour comes from position % 12,
                // so positions 0 and 12 share a colour.
                Glide.with(mContext).load(userPhoto.photos.get(0)).asBitmap().dontAnimate().placeholder(StringUtil.getRandomColor(position % 12)).into(mPublishImg);
            }
            // Both click handlers are attached only when a listener was set before this bind, and
            // both read the position at click time.
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int post = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, post);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int post = getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(v,post);
                        // Returning true consumes the long press, so the plain click handler does
                        // not also fire for it.
                        return true;
                    }

                });
            }
        }
    }
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    /**
     * Common base so onBindViewHolder can call update on either holder; this default does nothing
     * and both subclasses override it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected void update(int positon) {

        }

        protected ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
