/*
 * Lazily created singleton that asks every enabled location provider, in the order LocationManager
 * lists them, for its cached last fix. It stores the first non-null fix as two preference floats.
 * No new fix is requested, so nothing is written when no provider has one cached.
 */
package com.jalvinia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jalvinia.activity.JalviNiaApplication;

/**
 * 取最近一次的位置，写入配置 "latitude" / "lontitude"
 */
public class GetLoaction {

    private static GetLoaction instance;

    public static synchronized GetLoaction getInstance() {
        if (instance == null) {
            instance = new GetLoaction();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void getLocation() {
        Context context = JalviNiaApplication.getInstance();
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    // Coordinates are narrowed to float for storage, which keeps about seven
                    // significant digits.
                    PreUtils.setFloat(context, "latitude", (float) location.getLatitude());
                    PreUtils.setFloat(context, "lontitude", (float) location.getLongitude());
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
