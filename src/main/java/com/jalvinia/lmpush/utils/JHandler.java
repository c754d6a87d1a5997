/*
 * Lazily builds one Handler bound to the main Looper and returns that same instance to every
 * caller.
 */
package com.jalvinia.lmpush.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler（推送回调切回主线程）
 */
public class JHandler {

    private static Handler handler;

    public static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
