// Stand-in for xUtils 2 (com.lidroid.xutils) LogUtils: error logging tagged with the caller, over android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    /**
     * Every call is logged, since this stub has none of the allowE switch or custom logger found
     * in xUtils.
     */
    public static void e(String content, Throwable tr) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                + "(L:" + caller.getLineNumber() + ")";
        Log.e(tag, content, tr);
    }
}
