/*
 * Reads a one-time last-known position when constructed and publishes it through static fields
 * that the rest of the SDK reads. It prefers the GPS provider, falls back to the network provider,
 * and gives up when neither is enabled. The position is read only when coarse location permission
 * is granted.
 */
package cn.valvorix.ad.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import cn.valvorix.ad.sdk.net.bean.Geo;
import cn.valvorix.ad.sdk.util.Logger;

import java.util.List;

public class GeoLocation {
    private static final String TAG = "LocateTarget";
    public static Geo geo;
    /** The same position under the names the ad classes read (SplashAD: instance; InterstitialAD, DownloadAD: location). */
    public static Geo instance;
    public static Geo location;
    private LocationListener locationListener = null;
    private boolean started = false;
    private Context context;
    private String provider;
    private LocationManager locationManager;

    public GeoLocation(Context context) {
        this.context = context;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Passing true lists only providers that are currently enabled, so a disabled GPS
            // falls through to the network provider.
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                this.provider = LocationManager.GPS_PROVIDER;
                Logger.d("GPS_PROVIDER");
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                this.provider = LocationManager.NETWORK_PROVIDER;
                Logger.d("NETWORK_PROVIDER");
            } else {
                Logger.e("no location provider is available!!");
                return;
            }
            if (TextUtils.isEmpty(provider)) {
                return;
            }
            // Checks the permission for this app's own package. When it is denied, the static
            // fields are left as they were.
            int result = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
            if (result == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(this.provider);
                // getLastKnownLocation returns null when the provider has no cached fix. The log
                // below is skipped if geo comes back null.
                geo = Geo.parse(location, this.provider);
                // A chained assignment, so all three static names hold the same object.
                instance = GeoLocation.location = geo;
                if (geo != null) {
                    Logger.d(geo.toString());
                }
            }
        } catch (Exception e) {
            // Failures are logged and never thrown to whoever constructs this object.
            Logger.e(e, "error: " + e.getMessage());
        }
    }
}
