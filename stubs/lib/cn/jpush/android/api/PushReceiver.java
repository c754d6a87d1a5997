// Stand-in for JPush's receiver of its service's deliveries (registered by JPushInterface.init): a push is
// shown as a notification whose click opens the app's activity declared for
// cn.jpush.android.intent.NOTIFICATION_OPENED (category: the app's package), with the push's extras;
// its notifications carry the tag "jpush", apart from other services'.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

class PushReceiver extends BroadcastReceiver {
    private static int notificationId;

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        Intent open = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(pkg);
        open.setClassName(pkg, pm.resolveActivity(open, 0).activityInfo.name);
        open.putExtras(intent.getExtras());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = ++notificationId;
        // The title is always the app label here, whereas JPush's notification uses the push's own
        // title when one is sent.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(pm))
                .setContentText(intent.getStringExtra(JPushInterface.EXTRA_ALERT))
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("jpush", id, notification);
    }
}
