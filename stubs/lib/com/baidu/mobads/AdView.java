// Stand-in for Baidu ads (com.baidu.mobads.AdView): a banner view. No ad is served here, so the request
// started at construction answers the listener's onAdFailed on the main thread and the view stays empty.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    private AdViewListener listener;

    public AdView(Context context, final String adPlaceId) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed("没有广告, 广告位 " + adPlaceId);
                }
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    /** Releases the banner: no listener events after this. */
    public void destroy() {
        this.listener = null;
    }
}
