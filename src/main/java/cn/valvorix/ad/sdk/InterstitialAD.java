/*
 * Loads and shows an interstitial ad along one of two paths chosen by the bid's ext type. Type 101
 * hands loading and display to the com.qq.e interstitial and passes its callbacks on to the SDK
 * listener; any other type keeps the bid and its click URL and shows them in an InterstitialPopup.
 * loadAD must finish before show(), because it sets type, bid, cUrl and cmurl and sends the
 * impression URLs. One Macros per instance is shared by the popup's touch and click handlers and
 * by every report, so touch coordinates and the location at click time go into the click reports.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.valvorix.ad.sdk.location.GeoLocation;
import cn.valvorix.ad.sdk.net.NetService;
import cn.valvorix.ad.sdk.net.bean.Bid;
import cn.valvorix.ad.sdk.net.bean.BidExt;
import cn.valvorix.ad.sdk.net.bean.BidResponse;
import cn.valvorix.ad.sdk.net.bean.Macros;
import cn.valvorix.ad.sdk.net.bean.SeatBid;
import cn.valvorix.ad.sdk.util.Logger;
import cn.valvorix.ad.sdk.util.StringUtils;

import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * @Description 插屏广告
 */
public class InterstitialAD extends BaseAD implements InterstitialADListener {
    private Activity activity;
    private InterstitialPopup adview;
    /**
     * Created once in the constructor and reused for impression and click reports on both paths.
     */
    private Macros macros;

    /**
     * Created on the UI thread, and only when a bid has type 101.
     */
    private com.qq.e.ads.interstitial.InterstitialAD inAD;
    private PendingIntent mPendingIntent;//通知处理接口
    private Bid bid;
    private String cUrl;//点击地址
    private String[] cmurl;//第三方点击上报地址
    /**
     * Stays 0 until a bid is parsed, so before then show() and destroy() take the popup path.
     */
    private int type;
    private cn.valvorix.ad.sdk.listener.InterstitialADListener adListener;

    private String aUrl;


    private String pid;

    public InterstitialAD(Activity activity, String pid) {
        this(activity, pid, null);
    }

    /**
     * The popup and its click, touch and dismiss handlers are built once here and reused across
     * loads.
     */
    public InterstitialAD(final Activity activity, String pid, PendingIntent pendingIntent) {
        this.activity = activity;
        this.mPendingIntent = pendingIntent;
        this.pid = pid;
        macros = new Macros();

        adview = new InterstitialPopup(activity);
        adview.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onADClicked();
                }

                if (GeoLocation.location != null) {
                    macros.setLat(GeoLocation.location.getLat());
                    macros.setLon(GeoLocation.location.getLon());
                }

                //进行点击上报
                String url = StringUtils.replaceMacros1(cUrl, macros);

                if (cmurl != null && cmurl.length > 0) {
                    NetService.getUrlRequest(cmurl, macros);
                }

                Intent intent = new Intent(activity, AppActivity.class);
                intent.setAction("action.ad.interstitial");
                intent.putExtra("extra_ad_url", url);
                if (mPendingIntent != null) {
                    intent.putExtra("notification_pending_intent", mPendingIntent);
                }
                // Opens AppActivity with request code 100, passing the landing URL and, when one
                // is set, the pending intent.
                activity.startActivityForResult(intent, 100);
                if (adListener != null) {
                    adListener.onADLeftApplication();
                }
            }
        });

        adview.setImageTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and UP arrive before onClick, so their raw coordinates are already in
                // macros when the click reports go out; returning false lets the click still fire.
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

        adview.setDismissCallback(new InterstitialPopup.DismissCallback() {
            @Override
            public void onDismiss() {
                // Reports the popup closing on its own; destroy() clears adListener, so nothing is
                // forwarded after it.
                if (adListener != null) {
                    adListener.onADClosed();
                }
            }
        });
    }

    public void setADListener(cn.valvorix.ad.sdk.listener.InterstitialADListener listener) {
        this.adListener = listener;
    }

    /**
     * @Description 加载广告
     */
    public void loadAD() {
        // Without permission the listener gets onADLoadFail(2005) and no request is made.
        if (hasPermission(activity)) {

            NetService.nativeAdRequest(activity, pid, new NetService.ResultCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse results) {
                    List<SeatBid> seatBids = results.getSeatbid();
                    if (seatBids != null && !seatBids.isEmpty()) {
                        // The flag is set once, so onNoAD is reported only when no seat
                        // has a bid with ext.
                        boolean noAdFlag = true;
                        for (SeatBid seatBid : seatBids) {
                            List<Bid> bids = seatBid.getBid();
                            for (Bid tmpbid : bids) {
                                BidExt ext = tmpbid.getExt();
                                if (ext != null) {
                                    // Click URLs come from the first bid that has an ext and are
                                    // kept for both the popup click and the com.qq.e click.
                                    cmurl = ext.getCmurl();

                                    String[] murl = ext.getMurl();
                                    // Impression URLs are fired as soon as the bid is received,
                                    // before show(). A null murl is skipped.
                                    if (murl != null && murl.length > 0) {
                                        NetService.getUrlRequest(murl, macros);
                                    }

                                    type = ext.getType();
                                    // Type 101 delegates to the com.qq.e interstitial, which must
                                    // be created on the UI thread. Empty appid or posid yields no ad.
                                    if (type == 101) {
                                        final String appid = ext.getAppid();
                                        final String posid = ext.getPosid();
                                        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(posid)) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // The com.qq.e ad reports to this object, which
                                                    // forwards each callback to adListener.
                                                    inAD = new com.qq.e.ads.interstitial.InterstitialAD(activity, appid, posid);
                                                    inAD.setADListener(InterstitialAD.this);
                                                    inAD.loadAD();
                                                }
                                            });
                                        } else if (adListener != null) {
                                            adListener.onNoAD(NetService.ERROR_NO_AD);
                                        }
                                    } else {
                                        cUrl = ext.getCurl();
                                        // The whole bid is kept because the popup draws the ad
                                        // from it in show().
                                        bid = tmpbid;
                                        // Only the first image URL is kept.
                                        aUrl = ext.getAurl() != null && ext.getAurl().length > 0 ? ext.getAurl()[0] : null;

                                        if (adListener != null) {
                                            adListener.onADReceive();
                                        }

                                    }

                                    noAdFlag = false;
                                    // Stops at the first bid with ext; the check below then leaves
                                    // the seat loop too, so only one ad is used per response.
                                    break;
                                }
                            }

                            if (!noAdFlag) {
                                break;
                            }
                        }

                        // Reached when every seat is searched and no bid has ext; an empty seat
                        // list is handled the same way below.
                        if (noAdFlag && adListener != null) {
                            adListener.onNoAD(NetService.ERROR_NO_AD);
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onNoAD(NetService.ERROR_NO_AD);
                        }
                    }

                }

                @Override
                public void onError(int errorCode) {
                    if (adListener != null) {
                        // Errors that mean no ad go to onNoAD; any other code goes to
                        // onADLoadFail.
                        if(NetService.ERROR_NO_AD == errorCode){
                            adListener.onNoAD(errorCode);
                        }else {
                            adListener.onADLoadFail(errorCode);
                        }
                    }
                }
            }, 0L, secret);

        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            Logger.e("权限不足！");
        }
    }

    /**
     * @Description 显示广告
     */
    public void show() {
        if (activity != null) {
            // Runs on the UI thread because it touches views; calling it before a load has
            // finished shows nothing on either path.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (type == 101) {
                        // inAD may still be null if the UI-thread runnable from loadAD has not run
                        // yet.
                        if (inAD != null) {
                            inAD.show();
                        }
                    } else {
                        if (bid != null) {
                            adview.showInterstitial(activity, bid);
                        }
                        if (adListener != null) {
                            // On the popup path, exposure and opening are reported right after
                            // showInterstitial, with no separate callback from the popup.
                            adListener.onADExposure();
                            adListener.onADOpened();
                        }
                    }
                }
            });
        }
    }

    /**
     * @Description 关闭广告
     */
    public void close() {
        // onADClosed is reported before destroy clears adListener.
        if (adListener != null) {
            adListener.onADClosed();
        }

        // destroy() dismisses the popup only if it is showing.
        destroy();
    }

    /**
     * @Description 销毁广告
     */
    public void destroy() {
        // Clearing the listener first drops any callbacks that arrive during or after teardown.
        adListener = null;
        if (type == 101) {
            if (inAD != null) {
                inAD.destroy();
            }
        } else {
            if (adview != null && adview.isShowing()) {
                adview.dismiss();
            }
        }
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }


    @Override
    public void onADReceive() {
        if (adListener != null) {
            adListener.onADReceive();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (adListener != null) {
            // Passes on only the numeric code from AdError.
            adListener.onNoAD(adError.getErrorCode());
        }
    }

    @Override
    public void onADOpened() {
        if (adListener != null) {
            adListener.onADOpened();
        }
    }

    @Override
    public void onADExposure() {
        if (adListener != null) {
            adListener.onADExposure();
        }
    }

    @Override
    public void onADClicked() {
        // The click URLs from the bid are reported here as well, with the shared macros, because
        // on this path no popup click handler runs.
        if (cmurl != null && cmurl.length > 0) {
            NetService.getUrlRequest(cmurl, macros);
        }

        if (adListener != null) {
            adListener.onADClicked();
        }
    }

    @Override
    public void onADLeftApplication() {
        if (adListener != null) {
            adListener.onADLeftApplication();
        }
    }

    @Override
    public void onADClosed() {
        if (adListener != null) {
            adListener.onADClosed();
        }
    }
}
