// Stand-in for Tencent ads (com.qq.e.ads.splash.SplashAD): a splash ad fetched and shown on construction.
// No ad is served here, so it answers onNoAD on the main thread and leaves the container untouched.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /**
     * The container, ids and fetchDelay are ignored, and onADPresent, onADTick and onADDismissed
     * never come.
     */
    public SplashAD(Activity activity, ViewGroup adContainer, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoAD(new AdError(AdError.NO_AD, "没有广告"));
                }
            });
        }
    }
}
