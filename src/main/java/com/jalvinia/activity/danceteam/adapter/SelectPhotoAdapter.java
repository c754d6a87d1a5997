/*
 * Shows picked photos as grid cells plus an add tile, telling the items apart by
 * SelectPhoto.isImg(). The adapter never edits mPhotos itself; taps on the add tile and delete
 * icons go to PhotoCallBack, and the owner updates the list and refreshes. Each cell's height is
 * set from the screen width so rows keep a fixed size.
 */
package com.jalvinia.activity.danceteam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.SelectPhoto;
import com.jalvinia.utils.UIUtils;

import java.util.List;

public class SelectPhotoAdapter extends RecyclerView.Adapter<SelectPhotoAdapter.MyViewHolder> {

    private Context mContext;
    private List<SelectPhoto> mPhotos;
    private PhotoCallBack mPhotoCallBack;

    public SelectPhotoAdapter(Context context, PhotoCallBack photoCallBack, List<SelectPhoto> photos) {
        this.mContext = context;
        this.mPhotos = photos;
        this.mPhotoCallBack = photoCallBack;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_select_photo, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        int padding = UIUtils.dp2px(72);
        int screenW = UIUtils.getScreenWidth();
        // The cell height is a quarter of the screen width after 72dp of padding; on a 1080-px
        // screen where dp2px(72) returns 216, (1080 - 216) / 4 gives 216 px.
        int itemW = (screenW - padding) / 4;
        layoutParams.height = itemW;
        holder.itemView.setLayoutParams(layoutParams);
        SelectPhoto selectPhoto = mPhotos.get(position);
        final boolean isImg = selectPhoto.isImg();
        // A real photo is center-cropped and can be deleted, while the add tile is stretched to
        // fit and has no delete icon.
        if (isImg) {
            holder.item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(selectPhoto.getPath()).into(holder.item);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.item.setImageResource(R.drawable.b_select_photo_add);
            holder.item.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.delete.setVisibility(View.GONE);
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhotoCallBack != null) {
                    // The position is the one captured at bind time, so the owner should refresh
                    // after removing an item to keep later positions current.
                    mPhotoCallBack.deletePhoto(position);
                }
            }
        });
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on photo cells do nothing; only the add tile asks the owner to pick more
                // photos.
                if (!isImg) {
                    if (mPhotoCallBack != null) {
                        mPhotoCallBack.addPhoto();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells, not even the add tile.
        return mPhotos == null ? 0 : mPhotos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView delete;
        private ImageView item;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = (ImageView) itemView.findViewById(R.id.item);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    public interface PhotoCallBack {
        public void addPhoto();

        public void deletePhoto(int position);
    }
}
