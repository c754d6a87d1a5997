/*
 * Queues Runnables onto the main thread through one Handler created once for the main Looper.
 */
package com.jalvinia.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class HandlerUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
