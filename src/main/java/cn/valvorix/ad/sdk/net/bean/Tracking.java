/*
 * Status-to-URLs entry of a bid's trackings. The field names must match the JSON keys because Gson
 * fills them by name, and tracking_value is null when the key is missing.
 */
package cn.valvorix.ad.sdk.net.bean;

/**
 * 下载状态上报：tracking_key 为状态（DownloadItem.DOWNLOAD_STARTED ~ DOWNLOAD_INSTALLED），tracking_value 为上报地址。
 */
public class Tracking {
    private int tracking_key;
    private String[] tracking_value;

    public int getTracking_key() {
        return tracking_key;
    }

    public String[] getTracking_value() {
        return tracking_value;
    }
}
