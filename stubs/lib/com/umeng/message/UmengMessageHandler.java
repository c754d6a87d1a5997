// Stand-in for UMeng push (com.umeng.message.UmengMessageHandler): an arriving message is shown as the
// notification that getNotification builds (the app overrides it); the SDK's own notification is not
// built here, so without one nothing is shown. Its notifications carry the tag "umeng", apart from other services'.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static int notificationId;

    public void handleMessage(Context context, UMessage msg) {
        // Every message is treated as a notification; the SDK hands custom messages to
        // dealWithCustomMessage instead.
        Notification notification = getNotification(context, msg);
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify("umeng", ++notificationId, notification);
        }
    }

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
