/*
 * Compound RelativeLayout that inflates a download-progress layout and shows a percentage label, a
 * bar image whose width grows with progress, and an image that slides along the bar. Each
 * constructor inflates the layout, wires the back button to an optional CallBack and reads the
 * bar's width after layout through post. setProgress turns a done/total pair into a percentage
 * and, once that width is known, resizes the bar and moves the image by left padding.
 * setImgAnimation loads an animated GIF into the image with Glide.
 */
package com.jalvinia.videoshoot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.utils.UIUtils;

public class VideoMusicDownloadProgress extends RelativeLayout {
    private ImageView img;
    private LinearLayout progress_layout;
    private ImageView progress_img;
    private TextView progress_tx;
    private Context mContext;
    private LinearLayout img_layout;
    private CallBack callBack;
    private ImageView camera_download_back;
    private int progressLayoutWidth = 0;
    private int dimen;
    private ViewGroup.LayoutParams layoutParams;

    public VideoMusicDownloadProgress(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public VideoMusicDownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public VideoMusicDownloadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * getWidth is still 0 before the first layout pass, so the posted runnable reads the width
     * again afterwards. Until then, setProgress only updates the text. dimen is the dp_50
     * dimension in pixels.
     */
    private void initData() {
        dimen = UIUtils.getDimen(R.dimen.dp_50);
        progressLayoutWidth = progress_layout.getWidth();
        progress_layout.post(new Runnable() {
            @Override
            public void run() {
                progressLayoutWidth = progress_layout.getWidth();
            }
        });
    }

    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_music_download_progress,this,true);
        img = view.findViewById(R.id.img);
        progress_layout = view.findViewById(R.id.progress_layout);
        progress_img = view.findViewById(R.id.progress_img);
        progress_tx = view.findViewById(R.id.progress_tx);
        img_layout = view.findViewById(R.id.img_layout);
        camera_download_back = view.findViewById(R.id.camera_download_back);
        camera_download_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null){
                    callBack.back();
                }
            }
        });
        initData();
    }

    /**
     * mAll 200 and mNow 50 give 25%; with a 600 px bar and dimen 150, the bar becomes 150 px and
     * the padding 112 px. An mAll of 0 makes the ratio NaN or infinite, which the int cast turns
     * into 0 or Integer.MAX_VALUE.
     */
    public void setProgress(long mAll, long mNow) {
        int progress = (int) ((1f*mNow/mAll)*100);
        progress_tx.setText(progress + "%");
        if (progressLayoutWidth != 0) {
            getLayoutParms();
            layoutParams.width = (int) ((1f*mNow/mAll)*progressLayoutWidth);
            progress_img.setLayoutParams(layoutParams);
            // At 100% the left padding is the bar width minus dimen, leaving dimen pixels at the
            // right end for the image.
            int padd = progressLayoutWidth - dimen;
            int start = (int) ((1f*mNow/mAll) * (padd));
            img_layout.setPadding(start,0,0,0);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setImgAnimation(){
        Glide.with(mContext).load(R.drawable.bg_music_download_anim).asGif().into(img);
    }

    /**
     * The bar image's params are fetched once and cached, then setProgress changes and reapplies
     * that same object.
     */
    private ViewGroup.LayoutParams getLayoutParms(){
        if (null == layoutParams){
            layoutParams = progress_img.getLayoutParams();
        }
        return layoutParams;
    }

    /**
     * back() runs when the back button is tapped; with no callback set, the tap does nothing.
     */
    public interface CallBack{
        void back();
    }
}
