// Stand-in for Tencent ads (com.qq.e.ads.interstitial.InterstitialAD): an interstitial ad. No ad is
// served here: loadAD() answers onNoAD on the main thread, so show() never has an ad to show.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private InterstitialADListener listener;

    /**
     * The activity, app id and position id are ignored; no request is ever made with them.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "没有广告"));
                }
            }
        });
    }

    /** Shows a loaded ad; none is ever loaded here. */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
