/*
 * Android helpers used by the SDK: choosing the splash layout from container height, converting
 * sizes, reading screen size, configuring a WebView, querying the network, enqueueing an APK
 * download and showing a confirmation dialog. Each method reads a system service or display metric
 * on every call and keeps no state.
 */
package cn.valvorix.ad.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.valvorix.ad.sdk.SplashAD;

public class Utils {

    /**
     * 容器比屏幕矮（下方留有品牌栏）时为 SPLASH_AD_HAS_BRAND，否则 SPLASH_AD_NO_BRAND。
     */
    public static int getSplashADStyle(Activity activity, ViewGroup container) {
        // A container that has not been laid out yet reports 0 and gets SPLASH_AD_NO_BRAND. With a
        // 1920 px screen the limit is 1728, so a 1600 px container gets HAS_BRAND and an 1800 px
        // one gets NO_BRAND.
        int h = container.getHeight();
        return h > 0 && h < getScreenHeight(activity) * 0.9 ? SplashAD.SPLASH_AD_HAS_BRAND : SplashAD.SPLASH_AD_NO_BRAND;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds instead of truncating. At density 1.5, 15 dp gives 22.5, plus 0.5 is
        // 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Reads the display metrics of the given context.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setDefaultWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Enables JavaScript and DOM storage, and fits wide pages to the WebView's width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is unavailable or no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 网络类型：ConnectivityManager.TYPE_*，无网络为 -1。 */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Requires the network to be connected, not only present, and of type Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 用系统下载管理器下载 apk 到公共下载目录，通知栏显示进度。
     */
    public static long downloadApk(Activity activity, String title, String fileName, String description, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A file that already has fileName in the public Downloads folder is not checked for here.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns the DownloadManager id of the queued download, which is needed later to query or
        // remove it.
        return dm.enqueue(request);
    }

    public static void showYesNoDialog(Activity activity, int icon, String title, String message, DialogInterface.OnClickListener yes) {
        // Only the positive button runs the given listener. The negative button has no listener
        // and just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", yes)
                .setNegativeButton("取消", null)
                .show();
    }
}
