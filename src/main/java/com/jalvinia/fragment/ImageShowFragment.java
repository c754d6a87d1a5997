/*
 * Shows one image, whose URL comes from the "bundle_img_frag" argument, in a zoomable PhotoView
 * with a spinner until loading ends. initData reads the URL, loads it with Glide, and sets a tap
 * handler that closes the host activity.
 */
package com.jalvinia.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalvinia.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 图片详情fragment
 */
public class ImageShowFragment extends BaseFragment {
    private static final String TAG = ImageShowFragment.class.getSimpleName() + ":";
    @ViewInject(R.id.photo_view)
    private PhotoView mImageView;
    View view;
    private String photoUrl;
    @ViewInject(R.id.progress)
    ProgressBar progressBar;

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.fragment_image_show, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        // Arguments with this key must be set before initData runs. A null or empty URL skips
        // loading and leaves the spinner visible.
        photoUrl = getArguments().getString("bundle_img_frag");
        mImageView.enable();
        if (!TextUtils.isEmpty(photoUrl)) {
            Glide.with(this).load(photoUrl).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false in both callbacks lets Glide continue its normal handling,
                    // placing the image or the error drawable, after the spinner is hidden.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(mImageView);
        }
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
