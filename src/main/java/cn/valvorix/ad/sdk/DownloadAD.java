/*
 * Loads download-type ads and follows each one through its life: saving it locally, reporting its
 * impression and click, resolving its download link and reporting download progress. loadAD asks
 * the server for bids, saves every returned DownloadItem through SdkContext.dbHelper, and only
 * then hands the list to the listener. The static methods onExposured, getDownloadInfo and
 * reportDownloadStatus look the item up again by ID, so they only work on items that a load has
 * already saved. onExposured puts a fresh Macros on the item and keeps it up to date from touches;
 * getDownloadInfo sends its click reports with whatever Macros the saved item holds.
 */
package cn.valvorix.ad.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.valvorix.ad.sdk.db.DownloadItemDao;
import cn.valvorix.ad.sdk.dl.DownloadInfoListener;
import cn.valvorix.ad.sdk.listener.DownloadAdListener;
import cn.valvorix.ad.sdk.location.GeoLocation;
import cn.valvorix.ad.sdk.net.NetService;
import cn.valvorix.ad.sdk.net.bean.BidResponse;
import cn.valvorix.ad.sdk.net.bean.Macros;
import cn.valvorix.ad.sdk.net.bean.Tracking;
import cn.valvorix.ad.sdk.util.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description 下载类广告
 */
public class DownloadAD extends BaseAD {

    private static final String TAG = DownloadAD.class.getSimpleName();

    /**
     * Items of this type get their stored dUrl back directly in getDownloadInfo and keep their
     * expiry time in reportDownloadStatus; every other type goes through getGDTAd.
     */
    public static final int TYPE_PEAR_APK = 2;

    /**
     * 3600000 ms is one hour; reportDownloadStatus moves an item's expiry this far past the
     * current time, and new DownloadItems start with it.
     */
    public static final long EXPIRE_INVERVAL = 3600000L;//过期时间

    private Context context;

    private String pid;

    private DownloadAdListener adListener;

    private PendingIntent mPendingIntent;//通知处理接口

    /**
     * The flag belongs to each instance, so it stops repeat loads on one DownloadAD from stacking
     * clean-up threads, but separate instances can each start their own.
     */
    private boolean goCheckExpire = true;//检查过期标志，避免重复启动清理线程

    /**
     * @param context app上下文
     */
    public DownloadAD(Context context, String pid, DownloadAdListener adListener, PendingIntent pendingIntent) {
        this.context = context;
        this.pid = pid;
        this.adListener = adListener;
        this.mPendingIntent = pendingIntent;
    }

    /**
     * Leaves the pending intent null; setPendingIntent can supply one later.
     */
    public DownloadAD(Context context, String pid, DownloadAdListener adListener) {
        this(context, pid, adListener, null);
    }
    /**
     * 加载广告
     */

    public void loadAD() {

        if (hasPermission(context)) {

            // The result comes back through the callback; loadAD itself returns at once.
            NetService.nativeAdRequest(context, pid, new NetService.ResultCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse results) {
                    List<DownloadItem> items = results.getDownloadItems();
                    // Items are saved only when a listener is set; with no listener, a successful
                    // result is dropped without being stored.
                    if (items != null && items.size() > 0 && adListener != null) {

                        for (DownloadItem item : items) {
                            // Saving before onADLoaded means a listener that reacts at once with
                            // onExposured or getDownloadInfo finds the item.
                            SdkContext.dbHelper.putItem(item);
                        }

                        adListener.onADLoaded(items);
                    } else if (adListener != null) {
                        // A null or empty list is reported with the same code the server's own
                        // no-ad error uses.
                        adListener.onNoAD(NetService.ERROR_NO_AD);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (adListener != null) {
                        if(errorCode == NetService.ERROR_NO_AD){
                            adListener.onNoAD(errorCode);
                        }else {
                            adListener.onADLoadFail(errorCode);
                        }
                    }
                }
            }, 0L, secret);

            //数据库清理，放到单独线程执行
            if (goCheckExpire) {
                // Cleared before the thread starts, so a second loadAD during the 5 s wait sees
                // false and skips clean-up.
                goCheckExpire = false;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 5 s delay runs no matter whether the ad request above succeeds.
                            Thread.sleep(5000L);
                            SdkContext.dbHelper.CheckExpire();
                        } catch (Exception e) {
                            Logger.e(e, "error: "+e.getMessage());
                        }
                        // Reached after a failure too, because the catch above swallows it, so
                        // clean-up can run again on a later load.
                        goCheckExpire = true;
                    }
                }).start();
            }

        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            Logger.e("permission error!");
        }
    }
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }

    /**
     * @Description 上报下载状态
     */
    public static void reportDownloadStatus(final String onlyID, final int status) {
        // Status only moves forward. With status 2 stored, a late report of 1 or a repeat of 2 is
        // ignored, while 3 is accepted and sends its tracking URLs. Any failure is logged and not
        // thrown.
        try {
            DownloadItem downloadItem = SdkContext.dbHelper.getItemByIDFromDB(onlyID);
            if (downloadItem != null && status > downloadItem.getStatus()) {

                // The new status is set on the loaded copy for every accepted value, but only the
                // cases below write it back.
                downloadItem.setStatus(status);
                //自有apk广告不更新过期时间
                if(downloadItem.getType() != TYPE_PEAR_APK) {
                    downloadItem.setExpireTime(System.currentTimeMillis() + EXPIRE_INVERVAL);
                }
                //状态更新到db
                switch (status) {
                    case DownloadItem.DOWNLOAD_STARTED:
                        // STARTED, FINISHED and INSTALL_STARTED are written back;
                        // DOWNLOAD_INSTALLED and any other value fall to default and change only
                        // this copy.
                        SdkContext.dbHelper.putItem(downloadItem);
                        break;
                    case DownloadItem.DOWNLOAD_FINISHED:
                        SdkContext.dbHelper.putItem(downloadItem);
                        break;
                    case DownloadItem.DOWNLOAD_INSTALL_STARTED:
                        SdkContext.dbHelper.putItem(downloadItem);
                        break;
                    default:
                        break;
                }
                //按照不同的状态通知服务器
                List<Tracking> trackings = downloadItem.getTrackings();
                // The first Tracking whose key equals the new status is used; its URLs go out with
                // the click ID that getGDTAd stored.
                if (trackings != null) {
                    Tracking tracking = null;
                    for (Tracking candidate : trackings) {
                        if (candidate.getTracking_key() == status) {
                            tracking = candidate;
                            break;
                        }
                    }
                    if (tracking != null) {
                        String[] aurl = tracking.getTracking_value();
                        if (aurl.length > 0) {
                            NetService.getUrlRequest(aurl, downloadItem.getClickID());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e, "error: "+e.getMessage());
        }
    }
    /**
     * @Description 获取下载链接
     */
    public static void getDownloadInfo(String adid, final DownloadInfoListener listener) {
        // listener is called here without a null check, so callers must pass one whenever the ID
        // may be unknown.
        final DownloadItem downloadItem = SdkContext.dbHelper.getItemByIDFromDB(adid);
        if (downloadItem == null) {
            Logger.d("getDownloadInfo downloadItem:null");
            listener.onFailed();
        } else {
            // Click reports go out on the caller's thread before the link is resolved, using the
            // Macros saved on the item.
            handleClick(downloadItem);
            // Runs in the background because getGDTAd makes a blocking network request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (downloadItem.getType() == TYPE_PEAR_APK) {

                            // For a TYPE_PEAR_APK item, if dUrl is empty or the save fails, the
                            // listener gets onFailed.
                            if(listener != null && !TextUtils.isEmpty(downloadItem.getDUrl()) && SdkContext.dbHelper.putItem(downloadItem)){
                                listener.onSuccess(downloadItem.getDUrl());//自有apk广告，直接返回下载链接
                            } else if (listener != null) {
                                listener.onFailed();
                            }

                        } else {
                            getGDTAd(downloadItem, listener);//广点通广告，先请求response, 再返回下载链接
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                        Logger.e(e, "error: "+e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Sends the rewritten dUrl with the item's Macros and reads clickid and dstlink from the JSON
     * object "data". For example, {"data":{"clickid":"c","dstlink":"d"}} stores both on the item,
     * saves it and calls onSuccess("d"). A missing key makes getString throw, so getDownloadInfo's
     * catch reports onFailed. Success requires both values to be non-empty and the save to
     * succeed.
     */
    private static void getGDTAd(DownloadItem downloadItem, DownloadInfoListener listener) throws Exception {
        String clickID = null;
        String dstLink = null;
        String dUrl = downloadItem.getDUrl();
        //拼接dUrl
        if (!TextUtils.isEmpty(dUrl)) {
            // A URL that already contains acttype=1 is left as it is.
            if (!dUrl.contains("acttype=1")) {
                // Sets every "acttype=" value to 1. For example, "acttype=0" becomes
                // "acttype=1".
                dUrl = dUrl.replaceAll("acttype=[^&]*", "acttype=1");
            }
            // The rewritten URL stays on the item and is saved by the putItem call below.
            downloadItem.setDUrl(dUrl);
            String dResult = NetService.getDownloadUrlRequest(dUrl, downloadItem.getMc());
            if (TextUtils.isEmpty(dResult)) {
                if (listener != null) {
                    listener.onFailed();
                }
                return;
            }

            Logger.d("Download json: " + dResult);

            JSONObject dData = new JSONObject(dResult).getJSONObject("data");
            if (dData != null) {
                clickID = dData.getString("clickid");
                dstLink = dData.getString("dstlink");
                // The click ID is what reportDownloadStatus later sends with its tracking URLs.
                downloadItem.setClickID(clickID);
                downloadItem.setDstLink(dstLink);
            }
        } else {
            if (listener != null) {
                listener.onFailed();
            }
        }

        if (listener != null) {
            if (!TextUtils.isEmpty(dstLink) && !TextUtils.isEmpty(clickID) && SdkContext.dbHelper.putItem(downloadItem)) {
                listener.onSuccess(dstLink);
            } else {
                listener.onFailed();
            }
        }
    }

    /**
     * @Description 曝光上报
     */

    public static void onExposured(View view, String onlyID) {
        try {

            DownloadItem downloadItem = null;
            // Matches on OnlyID through a direct query; if more than one row matches, the first is
            // used.
            List<DownloadItem> list = SdkContext.dbHelper.getGreenDao().getDaoSession()
                    .queryBuilder(DownloadItem.class)
                    .where(DownloadItemDao.Properties.OnlyID.eq(onlyID))
                    .list();
            if(list.size() > 0){
                downloadItem = list.get(0);
            }

            // Only the first call for an item does anything; the flag is saved below, so later
            // calls return without reporting.
            if (downloadItem != null && !downloadItem.getExposured()) {
                downloadItem.setExposured(true);
                // A new Macros replaces any earlier one, and the location is added only when
                // GeoLocation has a fix.
                final Macros macros = new Macros();
                downloadItem.setMc(macros);
                if (GeoLocation.location != null) {
                    macros.setLat(GeoLocation.location.getLat());
                    macros.setLon(GeoLocation.location.getLon());
                }
                // Saved now, so a later call finds the item exposed and reports no second impression.
                SdkContext.dbHelper.putItem(downloadItem);

                String[] murl = downloadItem.getMurl();

                final DownloadItem finalDownloadItem = downloadItem;
                if (view != null) {
                    // Records raw screen coordinates on DOWN and UP and saves the item on every
                    // event, so a later getDownloadInfo click report reads them from the database.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (macros != null && finalDownloadItem != null) {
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
                                SdkContext.dbHelper.putItem(finalDownloadItem);
                            }
                            // Returning false leaves the event to the view's own handling, so
                            // clicks still reach it.
                            return false;
                        }
                    });
                }

                // getMurl may be null here; the resulting exception is caught and logged.
                if (murl.length>0){
                    NetService.getUrlRequest(murl, macros);
                }

            }
        } catch (Exception e) {
            Logger.e(e, "error: "+e.getMessage());
        }
    }

    /**
     * @Description 点击上报
     */
    private static void handleClick(DownloadItem downloadItem) {
        // Errors are logged and swallowed, so a failed click report never stops getDownloadInfo
        // from resolving the link.
        try {

            String[] cmurl = downloadItem.getCmurl();
            Macros macros = downloadItem.getMc();

            if(cmurl != null && cmurl.length > 0){
                NetService.getUrlRequest(cmurl, macros);
            }
        } catch (Exception e) {
            Logger.e(e, "error: "+e.getMessage());
        }
    }

}
