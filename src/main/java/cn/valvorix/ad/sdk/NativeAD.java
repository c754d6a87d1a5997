/*
 * Loads native ads for one placement and hands them to the caller as AdItems to draw. loadAD
 * checks permissions and sends the request with the secret. Each bid whose ext is not type 101
 * becomes an AdItem, and the listener gets either the whole list or onNoAD. Listener calls run on
 * the thread of NetService's callback, not posted to the main thread. Clicks go through
 * handleClick, which adds the PendingIntent set here.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.view.View;

import cn.valvorix.ad.sdk.listener.AbstractNativeAdListener;
import cn.valvorix.ad.sdk.net.NetService;
import cn.valvorix.ad.sdk.net.bean.Bid;
import cn.valvorix.ad.sdk.net.bean.BidExt;
import cn.valvorix.ad.sdk.net.bean.BidResponse;
import cn.valvorix.ad.sdk.net.bean.SeatBid;
import cn.valvorix.ad.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告：加载后把 AdItem 交给调用方绘制，曝光由 AdItem.onExposured 上报，点击交给 handleClick。
 */
public class NativeAD extends BaseAD {
    private Activity activity;
    private String pid;
    /**
     * Must not be null: every outcome of loadAD calls it without a check.
     */
    private AbstractNativeAdListener adListener;
    private PendingIntent mPendingIntent;

    public NativeAD(Activity activity, String pid, AbstractNativeAdListener listener) {
        this.activity = activity;
        this.pid = pid;
        this.adListener = listener;
    }

    /**
     * Missing permissions report onNoAD(2005) at once, before any request is made.
     */
    public void loadAD() {
        if (!hasPermission(activity)) {
            Logger.e("权限不足！");
            adListener.onNoAD(2005);
            return;
        }
        NetService.nativeAdRequest(activity, pid, new NetService.ResultCallback<BidResponse>() {
            @Override
            public void onSuccess(BidResponse result) {
                // Gathers items from every seat bid, so one response can yield several; bids
                // without an ext are skipped.
                List<AdItem> items = new ArrayList<AdItem>();
                if (result.getSeatbid() != null) {
                    for (SeatBid seatBid : result.getSeatbid()) {
                        if (seatBid.getBid() == null) {
                            continue;
                        }
                        for (Bid bid : seatBid.getBid()) {
                            BidExt ext = bid.getExt();
                            // 广点通（101）素材不能作为原生广告绘制
                            if (ext != null && ext.getType() != 101) {
                                items.add(new AdItem(ext));
                            }
                        }
                    }
                }
                // An empty list is never delivered; zero usable bids becomes ERROR_NO_AD.
                if (items.isEmpty()) {
                    adListener.onNoAD(NetService.ERROR_NO_AD);
                } else {
                    adListener.onADLoaded(items);
                }
            }

            @Override
            public void onError(int errorCode) {
                adListener.onNoAD(errorCode);
            }
        }, 0L, secret);
    }

    /** Reports the click and opens the ad's landing page or download. */
    public void handleClick(View view, AdItem item) {
        // Always opens the ad; the PendingIntent is whatever was set when the click happens,
        // possibly null.
        item.handleClick(view, mPendingIntent, true);
    }

    /**
     * Goes to the landing page as notification_pending_intent; download ads do not use it.
     */
    public void setPendingIntent(PendingIntent p) {
        this.mPendingIntent = p;
    }
}
