/*
 * Builds a new ImageView for each banner page, loads the banner's image into it with Glide and a
 * placeholder, and removes it when destroyed. The view itself is the page key. Clicks report the
 * page position to the listener, if one is set.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.HomeListBean;

import java.util.List;

/**
 * 首页广告条的图片页，点击报告图片的位置。
 */
public class ImageAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context mContext;
    private List<HomeListBean.DataEntity.BannerListEntity> mList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The parameters come in context-then-list order, the reverse of DanceImageAdapter.
     */
    public ImageAdapter(Context context, List<HomeListBean.DataEntity.BannerListEntity> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives no pages, so the banner can be built before data arrives.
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
        Glide.with(mContext).load(mList.get(position).getImg()).placeholder(R.mipmap.video_default).into(imageView);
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
