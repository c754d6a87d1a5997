// Stand-in for JPush (cn.jpush.android.api.JPushInterface). No JPush service runs here: init makes the app
// receive what the service would deliver, the broadcast cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY
// with the push's extras (EXTRA_ALERT, EXTRA_EXTRA), which PushReceiver shows as a notification.
package cn.jpush.android.api;

import android.content.Context;
import android.content.IntentFilter;

public class JPushInterface {
    /** The push's custom JSON fields. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /**
     * Package-private in this stub; JPush's own JPushInterface.EXTRA_ALERT is a public constant.
     */
    static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    static final String ACTION_NOTIFICATION_RECEIVED_PROXY = "cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY";
    static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static void init(Context context) {
        context.getApplicationContext().registerReceiver(new PushReceiver(), new IntentFilter(ACTION_NOTIFICATION_RECEIVED_PROXY));
    }
}
