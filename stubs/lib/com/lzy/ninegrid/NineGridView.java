// Stand-in for lzy nine-grid's NineGridView (com.lzy.ninegrid): up to nine thumbnails, one large
// square for a single picture, 2 columns for four, 3 columns otherwise. Pictures load through the
// static ImageLoader; taps go to the adapter.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class NineGridView extends ViewGroup {
    private static final int MAX_SIZE = 9;
    private static ImageLoader mImageLoader;

    private NineGridViewAdapter mAdapter;
    private final int mSpacing;
    private final int mSingleSize;
    private int mColumns;
    private int mRows;
    private int mGridWidth;
    private int mGridHeight;

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        /** A cached bitmap for url, or null. */
        Bitmap getCacheImage(String url);
    }

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mSpacing = (int) (3 * density);
        mSingleSize = (int) (250 * density);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        final List<ImageInfo> infos = adapter == null ? null : adapter.getImageInfo();
        if (infos == null || infos.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // More than nine pictures are simply cut off at nine. The library can instead draw the
        // remaining count as "+N" on the last cell.
        int count = Math.min(infos.size(), MAX_SIZE);
        mColumns = count == 4 ? 2 : Math.min(count, 3);
        mRows = (count + mColumns - 1) / mColumns;
        for (int i = 0; i < count; i++) {
            ImageView imageView = adapter.generateImageView(getContext());
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.onImageItemClick(getContext(), NineGridView.this, index, infos);
                }
            });
            addView(imageView, generateDefaultLayoutParams());
            if (mImageLoader != null) {
                mImageLoader.onDisplayImage(getContext(), imageView, infos.get(i).getThumbnailUrl());
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int count = getChildCount();
        if (count > 0) {
            int total = width - getPaddingLeft() - getPaddingRight();
            if (count == 1) {
                mGridWidth = mGridHeight = Math.min(mSingleSize, total);
            } else {
                mGridWidth = mGridHeight = (total - mSpacing * 2) / 3;
            }
            height = mGridHeight * mRows + mSpacing * (mRows - 1) + getPaddingTop() + getPaddingBottom();
            int spec = MeasureSpec.makeMeasureSpec(mGridWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % mColumns) * (mGridWidth + mSpacing);
            int top = getPaddingTop() + (i / mColumns) * (mGridHeight + mSpacing);
            getChildAt(i).layout(left, top, left + mGridWidth, top + mGridHeight);
        }
    }
}
