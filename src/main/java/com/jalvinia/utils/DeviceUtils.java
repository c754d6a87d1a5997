/*
 * Static readers of device facts. Each takes an Activity for its context and returns a placeholder
 * instead of null: an empty string for the device id, and the literal text "null" for the operator
 * and network type.
 */
package com.jalvinia.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息：设备码、运营商、网络类型、分辨率、窗口大小
 */
public class DeviceUtils {

    public static String getDeviceCode(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOperators(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // StringUtil.isNull decides when the name is missing, and then the four-letter string
        // "null" is returned, not a null reference.
        return StringUtil.isNull(name) ? "null" : name;
    }

    public static String getNetworkType(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "null";
        }
        // Wi-Fi reports "wifi"; any other connected type reports its subtype name, for example
        // "LTE" on a 4G cellular link.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    /** 屏幕分辨率 {宽, 高}，像素 */
    public static int[] getesolution(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display including system bars. getWindowSize uses
        // resource metrics, which can leave them out, so on a device with a navigation bar the two
        // heights can differ.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** 窗口大小 {宽, 高}，像素 */
    public static int[] getWindowSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
