// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.PushMessageReceiver): a broadcast carrying a MiPushMessage
// (extra KEY_MESSAGE) or a MiPushCommandMessage (extra KEY_COMMAND) is handed to the matching callback,
// once the app has called MiPushClient.registerPush.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";

    /**
     * Callbacks run directly inside onReceive; the SDK instead queues the intent to its
     * message-handling service, which calls them later.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MiPushClient.appId == null) {
            return;
        }
        Object message = intent.getSerializableExtra(KEY_MESSAGE);
        Object command = intent.getSerializableExtra(KEY_COMMAND);
        if (message instanceof MiPushMessage) {
            MiPushMessage m = (MiPushMessage) message;
            if (m.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, m);
            } else if (m.isArrivedMessage()) {
                onNotificationMessageArrived(context, m);
            } else {
                onNotificationMessageClicked(context, m);
            }
        } else if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage c = (MiPushCommandMessage) command;
            if ("register".equals(c.getCommand())) {
                onReceiveRegisterResult(context, c);
            }
            onCommandResult(context, c);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
