/*
 * Shows one image ad for a placement id and reloads it on a timer when auto-refresh is on. loadAD
 * requests bids and takes the first non-101 bid that has an image, then downloads the image. On
 * the UI thread it then swaps the picture, stores the click URLs, sends the impression and
 * schedules the next load. Failures report onNoAD and schedule a load too. Touches on the image
 * fill a Macros that the reports and the landing URL share. close stops everything for good, while
 * detaching only pauses the timer until the view is attached again.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valvorix.ad.sdk.listener.AbstractBannerADListener;
import cn.valvorix.ad.sdk.location.GeoLocation;
import cn.valvorix.ad.sdk.net.NetService;
import cn.valvorix.ad.sdk.net.bean.Bid;
import cn.valvorix.ad.sdk.net.bean.BidExt;
import cn.valvorix.ad.sdk.net.bean.BidResponse;
import cn.valvorix.ad.sdk.net.bean.Macros;
import cn.valvorix.ad.sdk.net.bean.SeatBid;
import cn.valvorix.ad.sdk.util.NetUtils;
import cn.valvorix.ad.sdk.util.StringUtils;

/**
 * 横幅广告：w×h 的图片广告，可带关闭按钮，可定时刷新；点击打开落地页。回调都在主线程上。
 */
public class BannerView extends RelativeLayout {
    private final Activity activity;
    private final String pid;
    private final boolean autoRefresh;
    private final ImageView imageView;
    private final TextView closeView;
    /**
     * Bound to the main looper, so scheduled refreshes call loadAD on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept for the view's whole life: touch positions and location build up here, and later ads
     * reuse them.
     */
    private final Macros macros = new Macros();
    private AbstractBannerADListener adListener;
    /**
     * Both values are in seconds; see setRefresh.
     */
    private int firstRefresh = 30;
    private int refreshInterval = 30;
    /**
     * Counts finished loads, successful or failed; the first one waits firstRefresh, later ones
     * wait refreshInterval.
     */
    private int loads;
    private boolean closed;
    private boolean detached;
    /**
     * Set only once an image ad is shown; while it is null, taps do nothing.
     */
    private String curl;
    private String[] cmurl;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAD();
        }
    };

    /**
     * @param style       2: the image fills w×h; otherwise it keeps its proportions
     * @param autoRefresh reload the ad on the setRefresh schedule
     */
    public BannerView(Activity activity, String pid, int style, int w, int h, boolean autoRefresh) {
        super(activity);
        this.activity = activity;
        this.pid = pid;
        this.autoRefresh = autoRefresh;
        imageView = new ImageView(activity);
        imageView.setScaleType(style == 2 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        // The image is exactly w×h; the close button is a square of h/3+1 at the top right, e.g.
        // h=150 gives 51.
        addView(imageView, new LayoutParams(w, h));
        closeView = new TextView(activity);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setBackgroundColor(0x66000000);
        closeView.setGravity(Gravity.CENTER);
        LayoutParams closeLp = new LayoutParams(h / 3 + 1, h / 3 + 1);
        closeLp.addRule(ALIGN_PARENT_TOP);
        closeLp.addRule(ALIGN_PARENT_RIGHT);
        addView(closeView, closeLp);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Records raw screen positions and returns false, so the click listener still fires.
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    macros.setDown_x(event.getRawX());
                    macros.setDown_y(event.getRawY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    macros.setUp_x(event.getRawX());
                    macros.setUp_y(event.getRawY());
                }
                return false;
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
    }

    public void setShowClose(boolean show) {
        closeView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Seconds until the first refresh, and between later ones. */
    public void setRefresh(int first, int interval) {
        this.firstRefresh = first;
        this.refreshInterval = interval;
    }

    public void setAdListener(AbstractBannerADListener listener) {
        this.adListener = listener;
    }

    /**
     * Does nothing after close. Removing the pending refresh first keeps a manual load from
     * leaving a second scheduled one behind.
     */
    public void loadAD() {
        if (closed) {
            return;
        }
        handler.removeCallbacks(refresh);
        NetService.nativeAdRequest(activity, pid, new NetService.ResultCallback<BidResponse>() {
            @Override
            public void onSuccess(BidResponse result) {
                // View changes below are posted with runOnUiThread, so they run on the main thread
                // whatever thread delivers this callback.
                final BidExt ext = firstImageAd(result);
                if (ext == null) {
                    noAD(NetService.ERROR_NO_AD);
                    return;
                }
                // Only the first image URL is fetched.
                NetUtils.getBitmap(ext.getAurl()[0], new NetUtils.BitmapCallback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because close may have been called while the
                                // request and the image download were in flight.
                                if (closed) {
                                    return;
                                }
                                curl = ext.getCurl();
                                cmurl = ext.getCmurl();
                                imageView.setImageBitmap(bitmap);
                                // The impression is sent only after the image has actually been
                                // set.
                                if (ext.getMurl() != null && ext.getMurl().length > 0) {
                                    NetService.getUrlRequest(ext.getMurl(), macros);
                                }
                                if (adListener != null) {
                                    adListener.onADReceiv();
                                }
                                scheduleRefresh();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        noAD(NetService.ERROR_NETWORK);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                noAD(errorCode);
            }
        }, 0L, null);
    }

    /**
     * Walks seat bids and then bids in order, skipping null lists. It returns the first ext that
     * is not type 101 and has at least one image URL, or null when none does.
     */
    private static BidExt firstImageAd(BidResponse result) {
        if (result.getSeatbid() != null) {
            for (SeatBid seatBid : result.getSeatbid()) {
                if (seatBid.getBid() == null) {
                    continue;
                }
                for (Bid bid : seatBid.getBid()) {
                    BidExt ext = bid.getExt();
                    if (ext != null && ext.getType() != 101 && ext.getAurl() != null && ext.getAurl().length > 0) {
                        return ext;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Failures also schedule a refresh, so an auto-refresh banner keeps retrying.
     */
    private void noAD(final int errorCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onNoAD(errorCode);
                }
                scheduleRefresh();
            }
        });
    }

    /**
     * The load is counted even when no refresh gets scheduled. Example: setRefresh(10, 60) waits
     * 10 s after the first load and 60 s after each later one.
     */
    private void scheduleRefresh() {
        loads++;
        if (autoRefresh && !closed && !detached) {
            handler.postDelayed(refresh, (loads == 1 ? firstRefresh : refreshInterval) * 1000L);
        }
    }

    private void click() {
        // No click action until an ad has been shown.
        if (curl == null) {
            return;
        }
        // Only lat/lon change here; the touch positions come from the last touch.
        if (GeoLocation.location != null) {
            macros.setLat(GeoLocation.location.getLat());
            macros.setLon(GeoLocation.location.getLon());
        }
        if (cmurl != null && cmurl.length > 0) {
            NetService.getUrlRequest(cmurl, macros);
        }
        Intent intent = new Intent(activity, AppActivity.class);
        intent.setAction("action.ad.banner");
        intent.putExtra("extra_ad_url", StringUtils.replaceMacros1(curl, macros));
        activity.startActivity(intent);
        if (adListener != null) {
            adListener.onADOpenOverlay();
        }
    }

    /** Stops refreshing, hides the banner and reports onADClosed. */
    public void close() {
        // Set first, so an image callback already in flight sees it and does not show the ad;
        // nothing ever resets it.
        closed = true;
        handler.removeCallbacks(refresh);
        setVisibility(GONE);
        if (adListener != null) {
            adListener.onADClosed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only after a real detach and at least one finished load, and waits a full
        // refreshInterval rather than firstRefresh; the first attach leaves loading to the caller.
        if (detached && autoRefresh && !closed && loads > 0) {
            handler.removeCallbacks(refresh);
            handler.postDelayed(refresh, refreshInterval * 1000L);
        }
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending refresh is dropped while off screen, and scheduleRefresh skips scheduling
        // while detached.
        detached = true;
        handler.removeCallbacks(refresh);
    }
}
