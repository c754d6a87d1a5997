// Stand-in for UMeng push's com.umeng.message.common.UmLog: logging over android.util.Log.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {

    private UmLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
