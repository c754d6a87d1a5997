/*
 * Full-screen image view for a splash ad with a fixed 5-second countdown. show puts the view at
 * the bottom of the container, fetches the bid's first image in the background and starts a
 * CountDownTimer. The timer ticks to the listener about once a second and ends with onFinish. A
 * click on the skip view cancels the timer and calls onSkip instead. The countdown starts at once,
 * whether or not the image ever loads.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valvorix.ad.sdk.net.bean.Bid;
import cn.valvorix.ad.sdk.util.NetUtils;

/**
 * 开屏广告的画面：全屏图片，5 秒倒计时，可跳过。
 */
public class SplashView extends ImageView {
    public static final long DURATION = 5000L;

    public interface TimeCountListener {
        void onFinish();

        void onTick(long millisUntilFinished);

        void onSkip();
    }

    private final Activity activity;
    private TimeCountListener timeCountListener;
    private CountDownTimer timer;

    public SplashView(Activity activity, int style) {
        super(activity);
        this.activity = activity;
        // The branded style fits the whole image inside the view; any other style crops the image
        // to fill it.
        setScaleType(style == SplashAD.SPLASH_AD_HAS_BRAND ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
    }

    public void setTimeCountListener(TimeCountListener listener) {
        this.timeCountListener = listener;
    }

    /** Puts the ad into the container, loads its image and starts the countdown; skip ends it early. */
    public void show(Bid bid, ViewGroup container, View skip) {
        // Removing first means a second show on the same container does not add the view twice.
        container.removeView(this);
        // Index 0 puts the ad beneath the container's other children, such as the skip view.
        container.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String[] aurl = bid.getExt().getAurl();
        if (aurl != null && aurl.length > 0) {
            NetUtils.getBitmap(aurl[0], new NetUtils.BitmapCallback() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                }

                // A failed image leaves the view empty; the countdown still runs.
                @Override
                public void onFailure() {
                }
            });
        }
        if (skip != null) {
            skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // timer is assigned below, before show returns, so it exists by the time a
                    // click can arrive.
                    timer.cancel();
                    if (timeCountListener != null) {
                        timeCountListener.onSkip();
                    }
                }
            });
        }
        // With 5000 ms in total and a 1000 ms interval, onTick receives the remaining milliseconds
        // roughly once a second before onFinish.
        timer = new CountDownTimer(DURATION, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timeCountListener != null) {
                    timeCountListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (timeCountListener != null) {
                    timeCountListener.onFinish();
                }
            }
        }.start();
    }
}
