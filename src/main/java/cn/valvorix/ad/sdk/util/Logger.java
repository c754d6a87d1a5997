/*
 * Sends debug and error messages to Android's Log under one fixed tag. The throwable variant also
 * logs the stack trace.
 */
package cn.valvorix.ad.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "KuaiGuoAD";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
