// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushClient): registerPush keeps the app's id. No
// Xiaomi push service runs here: the register result and the messages the service would deliver reach
// the app's PushMessageReceiver when handed to its broadcast (com.xiaomi.mipush.RECEIVE_MESSAGE), and
// only once the app has registered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public abstract class MiPushClient {
    static String appId;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
    }
}
