/*
 * Application subclass that keeps a static reference to itself for getInstance and holds public
 * mutable fields that screens share. onCreate sets up three push channels: Umeng with
 * notifications built here, Xiaomi push, and JPush. For Xiaomi, registration results come back
 * through the MiuiReceiver callback, which saves the regId. Umeng notification clicks and
 * dismissals both go to NotificationBroadcast as broadcasts that carry the raw message.
 */
package com.jalvinia.activity;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvinia.R;
import com.jalvinia.lmpush.Message;
import com.jalvinia.lmpush.NotificationBroadcast;
import com.jalvinia.lmpush.PushInterface;
import com.jalvinia.lmpush.miui.MiuiReceiver;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

public class JalviNiaApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before the Application has been created.
     */
    private static JalviNiaApplication instance;

    /**
     * Plain public fields with no synchronization, read and written directly by activities; for
     * example, PhoneCheckActivity reads loginTag and resets it after a bind.
     */
    public boolean buttomShow;
    public boolean isPlaying;
    public boolean loginTag;
    public boolean shareBoolean;
    public boolean fabState;
    public String shareMsg;
    public int currentMusicDetial;
    public String searchWords;
    public int danceMusicCurrentPosition;
    public String TEAM_ID;
    public int currentPosition;
    public boolean homeMusic, collectionMusic, downloadMusic;
    public Map<String, String> downloadCount = new HashMap<>();
    public Map<String, String> downloadMusciCount = new HashMap<>();

    public static JalviNiaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initUmengPush();
        // 小米推送：注册结果由 MiuiReceiver 交给这里，regId 存入 "regId"（设备信息上传时带上）
        MiuiReceiver.registerInterface(new PushInterface() {
            @Override
            public void onRegister(Context context, String regId) {
                PreUtils.setString(context, "regId", regId);
            }

            @Override
            public void onUnRegister(Context context) {
            }

            @Override
            public void onAlias(Context context, String alias) {
            }

            @Override
            public void onMessage(Context context, Message message) {
            }

            @Override
            public void onCustomMessage(Context context, Message message) {
            }

            @Override
            public void onResume(Context context) {
            }

            @Override
            public void onPaused(Context context) {
            }

            @Override
            public void onMessageClicked(Context context, Message message) {
            }
        });
        MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        JPushInterface.init(this);
    }

    /**
     * 友盟推送：通知由应用自己显示，点击、清除交给 NotificationBroadcast
     */
    private void initUmengPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Returning a built Notification replaces the SDK's default one; setAutoCancel
                // removes it from the shade once tapped.
                return new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(msg.title)
                        .setContentIntent(notificationIntent(context, msg, NotificationBroadcast.ACTION_CLICK))
                        .setDeleteIntent(notificationIntent(context, msg, NotificationBroadcast.ACTION_DISMISS))
                        .setAutoCancel(true)
                        .build();
            }
        });
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtil.e("友盟推送-注册成功:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.e("友盟推送-注册失败:" + s + " " + s1);
            }
        });
    }

    /**
     * The request code is the hash of msg_id concatenated with the action number, so a message's
     * click and dismiss intents differ. Different messages also normally get different codes. For
     * example, msg_id "abc" with an action value of 1 hashes the string "abc1".
     * FLAG_UPDATE_CURRENT replaces the extras if the same code comes up again.
     */
    private static PendingIntent notificationIntent(Context context, UMessage msg, int action) {
        Intent intent = new Intent(context, NotificationBroadcast.class);
        // Passes the message as its raw JSON text, together with the action, so the receiver gets
        // the whole payload through plain Intent extras.
        intent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, msg.getRaw().toString());
        intent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, action);
        return PendingIntent.getBroadcast(context, (msg.msg_id + action).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
