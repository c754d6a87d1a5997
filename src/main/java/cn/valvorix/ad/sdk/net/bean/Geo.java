/*
 * Captures a Location's latitude and longitude together with the name of the provider it came
 * from. parse returns null for a null location, so callers must check before reading coordinates.
 * The provider name appears only in toString.
 */
package cn.valvorix.ad.sdk.net.bean;

import android.location.Location;

/**
 * 设备位置（最后一次已知位置）。
 */
public class Geo {
    private double lat;
    private double lon;
    private String provider;

    public static Geo parse(Location location, String provider) {
        if (location == null) {
            return null;
        }
        Geo geo = new Geo();
        geo.lat = location.getLatitude();
        geo.lon = location.getLongitude();
        geo.provider = provider;
        return geo;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return "Geo{lat=" + lat + ", lon=" + lon + ", provider=" + provider + "}";
    }
}
