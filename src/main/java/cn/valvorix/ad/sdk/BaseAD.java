/*
 * Base for ad loaders: it holds the optional app secret and checks that the host app has the
 * permissions the ad requests need.
 */
package cn.valvorix.ad.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class BaseAD {
    /** 应用密钥，随广告请求发送；未设置时不发送。 */
    protected String secret;

    /**
     * 广告请求需要联网和读取网络状态的权限。
     */
    public boolean hasPermission(Context context) {
        // Checks the app's own package; both permissions must be granted.
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        return pm.checkPermission(Manifest.permission.INTERNET, pkg) == PackageManager.PERMISSION_GRANTED
                && pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, pkg) == PackageManager.PERMISSION_GRANTED;
    }
}
