/*
 * Static state filled in by init. The first call, or a call with a different application context,
 * opens the download database, reads ANDROID_ID and resolves the server domain. Every call also
 * builds a GeoLocation. All getters return null until init has run.
 */
package cn.valvorix.ad.sdk;

import android.content.Context;
import android.provider.Settings;

import cn.valvorix.ad.sdk.db.DownloadDbManager;
import cn.valvorix.ad.sdk.location.GeoLocation;
import cn.valvorix.sdk.ad.R;

/**
 * The SDK's shared state, set up by the first ad request of an application: the download database,
 * the device id, the ad server's address and the last known location.
 */
public class SdkContext {
    public static DownloadDbManager dbHelper;

    private static Context appContext;
    private static String domain;
    private static String deviceId;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts keeps repeat calls from opening the database again.
        if (app != appContext) {
            appContext = app;
            dbHelper = new DownloadDbManager(app);
            deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // the ad server: the system property valvorix.ad.domain, else the resource ad_max_domain
            domain = System.getProperty("valvorix.ad.domain", app.getString(R.string.ad_max_domain));
        }
        // Runs on every call, not only the first.
        new GeoLocation(app);
    }

    public static String getDomainBak() {
        return domain;
    }

    public static class DT {
        public static String getDeviceId() {
            return deviceId;
        }
    }
}
