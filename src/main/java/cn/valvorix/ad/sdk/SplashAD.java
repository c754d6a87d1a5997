/*
 * Loads a splash ad into a caller's container and reports progress through the SDK's own
 * SplashADListener. The constructor posts a load to the container's queue, and loadAD requests
 * bids, fires impression tracking and takes the first bid that has an ext. A type 101 bid hands
 * display to the com.qq.e SplashAD, with this class as its listener relaying events. Any other bid
 * is drawn by a SplashView whose click, touch and countdown callbacks fill the shared Macros and
 * notify the listener. curl, cmurl, bid and macros are written during the load and read on click.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.valvorix.ad.sdk.location.GeoLocation;
import cn.valvorix.ad.sdk.net.NetService;
import cn.valvorix.ad.sdk.net.bean.Bid;
import cn.valvorix.ad.sdk.net.bean.BidExt;
import cn.valvorix.ad.sdk.net.bean.BidResponse;
import cn.valvorix.ad.sdk.net.bean.Macros;
import cn.valvorix.ad.sdk.net.bean.SeatBid;
import cn.valvorix.ad.sdk.util.Logger;
import cn.valvorix.ad.sdk.util.StringUtils;
import cn.valvorix.ad.sdk.util.Utils;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 开屏广告接口
 */
public class SplashAD extends BaseAD implements SplashADListener {
    public static final int SPLASH_AD_NO_BRAND = 1;     // 开屏广告不包含品牌栏
    public static final int SPLASH_AD_HAS_BRAND = 2;    // 开屏广告包含品牌栏

    private PendingIntent mPendingIntent;
    private Activity activity;
    private String pid;

    private SplashView splashView;
    private View skipContainer;
    private ViewGroup adContainer;
    /**
     * Passed both to the bid request and to the third-party splash; the four-argument constructor
     * uses 0.
     */
    private int fetchDelay;
    /**
     * Set on a SplashView click and never reset, so once the ad is clicked, countdown finish or
     * skip no longer reports onADDismissed.
     */
    private boolean ad_clicked = false;

    private String curl;
    private String[] cmurl;
    private Bid bid;

    private cn.valvorix.ad.sdk.listener.SplashADListener adListener;
    /**
     * One Macros object gathers touch coordinates and location, and is filled into the impression,
     * click-tracking and landing URLs.
     */
    private Macros macros;

    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer
            , String pid, cn.valvorix.ad.sdk.listener.SplashADListener listener, int fetchDelay){
        this.activity = activity;
        this.adContainer = adContainer;
        this.pid = pid;
        this.fetchDelay = fetchDelay;
        this.adListener = listener;
        this.skipContainer = skipContainer;
        this.macros = new Macros();

        // Posting runs the permission check and load after the constructor returns, on the
        // container's UI thread.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (hasPermission(activity)) {
                    loadAD();
                } else {
                    if (listener != null) {
                        // The same code 2005 is reported when loadAD finds the permission missing.
                        listener.onADLoadFail(2005);
                    }
                }
            }
        });
    }

    public SplashAD(Activity activity, ViewGroup adContainer
            , String pid, cn.valvorix.ad.sdk.listener.SplashADListener listener) {
        // No skip container, and a fetchDelay of 0.
        this(activity, adContainer, null, pid, listener, 0);
    }

    public SplashAD(Activity activity, ViewGroup adContainer
            , String pid, cn.valvorix.ad.sdk.listener.SplashADListener listener, int fetchDelay) {
        this(activity, adContainer, null, pid, listener, fetchDelay);
    }

    private void initViews() {
        // Built only after a non-101 bid arrives, so splashView is null until then and showAD must
        // not be called earlier.
        splashView = new SplashView(activity, Utils.getSplashADStyle(activity, adContainer));
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_clicked = true;
                if (adListener != null) {
                    adListener.onADClicked();
                }
                // 处理点击事件
                if (GeoLocation.instance != null) {
                    // Location is read at click time, so the landing URL carries the latest values
                    // if GeoLocation has been created.
                    macros.setLat(GeoLocation.instance.getLat());
                    macros.setLon(GeoLocation.instance.getLon());
                }
                // The landing page gets curl with its macros filled.
                String url = StringUtils.replaceMacros1(curl, macros);
                if (cmurl != null && cmurl.length > 0) {
                    // Click tracking fires on every click, along with the landing page launch
                    // below.
                    NetService.getUrlRequest(cmurl, macros);
                }
                Intent intent
                        = new Intent(activity, AppActivity.class);
                intent.setAction("action.ad.splash");
                intent.putExtra("extra_ad_url", url);
                if (mPendingIntent != null) {
                    intent.putExtra("notification_pending_intent", mPendingIntent);
                }
                // Request code 100 routes the landing page's result back to the host activity's
                // onActivityResult.
                activity.startActivityForResult(intent, 100);
            }
        });
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates of press and release are kept for the click macros;
                // returning false lets the click listener still fire.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        macros.setDown_x(event.getRawX());
                        macros.setDown_y(event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        macros.setUp_x(event.getRawX());
                        macros.setUp_y(event.getRawY());
                        break;
                }
                return false;
            }
        });
        splashView.setTimeCountListener(new SplashView.TimeCountListener() {
            @Override
            public void onFinish() {
                if (adListener != null && !ad_clicked) {
                    adListener.onADDismissed();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (adListener != null) {
                    adListener.onADTick(millisUntilFinished);
                }
            }

            @Override
            public void onSkip() {
                if (adListener != null && !ad_clicked) {
                    adListener.onADDismissed();
                }
            }
        });
    }

     private void loadAD() {
        if (hasPermission(activity)) {
            // The result callbacks may run off the UI thread, which is why view work and
            // third-party SDK setup below go through runOnUiThread.
            NetService.nativeAdRequest(activity, pid, new NetService.ResultCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse result) {
                    List<SeatBid> seatbid = result.getSeatbid();
                    if (seatbid != null) {
                        for (SeatBid seat : seatbid) {
                            for (Bid candidateBid : seat.getBid()) {
                                BidExt bidExt = candidateBid.getExt();
                                if (bidExt != null) {
                                    // Only a bid with an ext reaches here, and the first such bid
                                    // returns, so these fields always belong to the chosen bid.
                                    curl = bidExt.getCurl();
                                    cmurl = bidExt.getCmurl();
                                    String[] murl = bidExt.getMurl();
                                    // An ext without murl skips impression tracking.
                                    if (murl != null && murl.length > 0) {
                                        // Impression tracking fires as soon as the bid is chosen,
                                        // before the ad is shown or handed to the third-party SDK.
                                        NetService.getUrlRequest(murl, macros);
                                    }
                                    bid = candidateBid;
                                    // 远程广告
                                    if (bidExt.getType() == 101) {
                                        final String appId = bidExt.getAppid();
                                        final String posId = bidExt.getPosid();
                                        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The instance is kept in spa and gets this class as
                                                    // its listener.
                                                    spa = new com.qq.e.ads.splash.SplashAD(activity, adContainer, appId, posId, SplashAD.this, fetchDelay);
                                                }
                                            });
                                        } else if (adListener != null) {
                                            adListener.onNoAD(NetService.ERROR_NO_AD);
                                        }
                                        // A 101 bid ends the search even when appid or posid is
                                        // empty, so later bids are not tried.
                                        return;
                                    }

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initViews();
                                            showAD();
                                        }
                                    });
                                    // This is reported right after the UI work is posted, so
                                    // onADPresent can reach the listener before showAD has run.
                                    if (adListener != null) {
                                        adListener.onADPresent();
                                    }
                                    return;
                                }
                            }

                        }

                        // This is reached only when no seat has a bid with an ext, so
                        // onNoAD is reported once.
                        if (adListener != null) {
                            adListener.onNoAD(NetService.ERROR_NO_AD);
                        }
                    } else {
                        // 无广告
                        if (adListener != null) {
                            adListener.onNoAD(NetService.ERROR_NO_AD);
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                    Logger.e("SplashAD load error!");
                    if (adListener != null) {
                        // ERROR_NO_AD goes to onNoAD; every other code goes to onADLoadFail.
                        if (errorCode == NetService.ERROR_NO_AD) {
                            adListener.onNoAD(errorCode);
                        } else {
                            adListener.onADLoadFail(errorCode);
                        }
                    }
                }
            }, fetchDelay, secret);
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            Logger.e("权限不足！");
        }
    }

    public void showAD() {
        // Uses the bid chosen in loadAD; skipContainer is null when a shorter constructor was
        // used.
        splashView.show(this.bid, adContainer, skipContainer);
    }

    /***
     * 设置点击广告时传给落地页的PendingIntent
     * @param pendingIntent
     */
    public void setPendingIntent(PendingIntent pendingIntent) {
        mPendingIntent = pendingIntent;
    }


    /**
     * Third-party splash for type 101 bids; otherwise it stays null.
     */
    com.qq.e.ads.splash.SplashAD spa;

    /**
     * The methods from here on relay the com.qq.e splash's events to adListener, turning its
     * AdError into an int code.
     */
    @Override
    public void onADDismissed() {
        if (adListener != null) {
            adListener.onADDismissed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (adListener != null) {
            adListener.onNoAD(adError.getErrorCode());
        }
    }

    @Override
    public void onADPresent() {
        if (adListener != null) {
            adListener.onADPresent();
        }
    }

    @Override
    public void onADClicked() {
        // The touch listener that fills macros is only on SplashView, so for the third-party ad
        // this class sets no click coordinates.
        if (cmurl != null && cmurl.length > 0) {
            NetService.getUrlRequest(cmurl, macros);
        }
        if (adListener != null) {
            adListener.onADClicked();
        }
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        if (adListener != null) {
            adListener.onADTick(millisUntilFinished);
            return;
        }
    }
}
