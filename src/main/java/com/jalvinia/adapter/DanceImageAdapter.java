/*
 * Builds a new ImageView for each page shown, loads the item's file into it with Glide and a
 * placeholder, and removes it on destroy. The view itself is the page key. Clicks go to the
 * listener with the page position, or are dropped if none is set.
 */
package com.jalvinia.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.HomePromoteList;

import java.util.List;

/**
 * 推广位广告条的图片页，点击报告图片的位置。
 */
public class DanceImageAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Activity mContext;
    private List<HomePromoteList.PromoteData> mList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The parameters come in list-then-activity order, the reverse of ImageAdapter.
     */
    public DanceImageAdapter(List<HomePromoteList.PromoteData> list, Activity context) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * position is final so the click handler reports the index this page was built for.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(mList.get(position).getFile()).placeholder(R.mipmap.video_default).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after pages exist still receives
                // clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        // The caller receives this view and destroyItem gets it back, which is why
        // isViewFromObject compares by identity.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
