/*
 * Holds one native ad's texts and tracking URLs, copied from a BidExt, and sends its reports
 * through NetService. One Macros object, created on first use, is shared by the touch listener,
 * the impression report and the click report. Touch coordinates recorded on the exposed view
 * therefore reach the click's URL macros. Call onExposured on the drawn view before handleClick,
 * or the click goes out without touch positions. The click then puts those positions and the
 * latest GeoLocation position into the report URLs and into the landing or download URL.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.valvorix.ad.sdk.location.GeoLocation;
import cn.valvorix.ad.sdk.net.NetService;
import cn.valvorix.ad.sdk.net.bean.BidExt;
import cn.valvorix.ad.sdk.net.bean.Macros;
import cn.valvorix.ad.sdk.util.StringUtils;
import cn.valvorix.ad.sdk.util.Utils;

/**
 * One native ad: its texts and images for the caller to draw, and its impression and click reports.
 * Plain fields, so it also travels as JSON (extra "extra_ad_item").
 */
public class AdItem {
    private int type;
    private String title;
    private String text;
    private String curl;
    private String durl;
    private String[] aurl;
    private String[] murl;
    private String[] cmurl;
    /**
     * Transient, so Java serialisation and Gson's default settings skip it; an item rebuilt from
     * JSON gets a fresh instance through macros().
     */
    private transient Macros macros;

    public AdItem() {
    }

    AdItem(BidExt ext) {
        type = ext.getType();
        title = ext.getTitle();
        text = ext.getText();
        curl = ext.getCurl();
        durl = ext.getDurl();
        aurl = ext.getAurl();
        murl = ext.getMurl();
        cmurl = ext.getCmurl();
    }

    public String[] getAurl() {
        return aurl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getcUrl() {
        return curl;
    }

    /**
     * Every reader goes through here, so the touch listener and both reports write into one
     * instance.
     */
    private Macros macros() {
        if (macros == null) {
            macros = new Macros();
        }
        return macros;
    }

    /** The macros with the device's last known position. */
    private Macros located() {
        // Only lat/lon are overwritten, and only when a position is known; otherwise the earlier
        // values, or a new Macros's defaults, stay.
        Macros m = macros();
        if (GeoLocation.location != null) {
            m.setLat(GeoLocation.location.getLat());
            m.setLon(GeoLocation.location.getLon());
        }
        return m;
    }

    /**
     * Reports the impression (murl) and records where the view is touched, for the click's macros.
     */
    public void onExposured(View view) {
        if (view != null) {
            // Replaces any touch listener already set on the view.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            macros().setDown_x(event.getRawX());
                            macros().setDown_y(event.getRawY());
                            break;
                        case MotionEvent.ACTION_UP:
                            macros().setUp_x(event.getRawX());
                            macros().setUp_y(event.getRawY());
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs.
                    return false;
                }
            });
        }
        // Nothing is sent when there are no impression URLs; each call sends the report again and
        // installs the listener again.
        if (murl != null && murl.length > 0) {
            NetService.getUrlRequest(murl, located());
        }
    }

    /**
     * Reports the click (cmurl, macros filled with the touch position and location); with open, goes to
     * the ad: a download ad (durl) is downloaded, any other opens its landing page (AppActivity, or the
     * caller's PendingIntent).
     */
    public void handleClick(View view, PendingIntent pendingIntent, boolean open) {
        // Location is read once, so the click report and the opened URL carry the same values.
        Macros m = located();
        if (cmurl != null && cmurl.length > 0) {
            NetService.getUrlRequest(cmurl, m);
        }
        // The click is reported even when open is false or view is null; only opening the ad needs
        // the view's context.
        if (!open || view == null) {
            return;
        }
        Context context = view.getContext();
        // A download needs an Activity. From any other context, a download ad falls through to its
        // landing page if it has a curl.
        if (!TextUtils.isEmpty(durl) && context instanceof Activity) {
            String url = StringUtils.replaceMacros1(durl, m);
            // The file name is the text after the last slash, e.g. .../dl/app.apk gives app.apk;
            // with no slash, lastIndexOf returns -1 and the whole URL is used.
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            Utils.downloadApk((Activity) context, title, fileName, text, url);
        } else if (!TextUtils.isEmpty(curl)) {
            Intent intent = new Intent(context, AppActivity.class);
            intent.setAction("action.ad.native");
            intent.putExtra("extra_ad_url", StringUtils.replaceMacros1(curl, m));
            if (pendingIntent != null) {
                intent.putExtra("notification_pending_intent", pendingIntent);
            }
            // Starting an activity from a context that is not an Activity requires NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
