/*
 * Checks under Robolectric that each push service's message becomes the right notification and
 * that its click starts the right screens. UMeng messages go straight into PushAgent's message
 * handler. Xiaomi ones arrive as the RECEIVE_MESSAGE broadcast with a command or message extra.
 * JPush ones arrive as the proxy broadcast that the JPush receiver turns into notifications. Each
 * test calls AppRun.start and then started(), which drains the launch's own starts, so later
 * assertions see only what a push or click opened.
 */
package com.jalvinia;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalvinia.activity.DanceMusicListActivity;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.MainActivity;
import com.jalvinia.activity.PushTransActivity;
import com.jalvinia.activity.UserCenterActivity;
import com.jalvinia.mediaplayer.VideoPlayerActivity;
import com.jalvinia.utils.PreUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Each push service's delivery, from the start's registration to the screen the click opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application for the running test; broadcasts, preferences, notifications and
     * started activities all go through it, so each step sees the effects of the ones before.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** UMeng: the app shows the message; its click reaches NotificationBroadcast (video, then sign-in when signed out). */
    @Test
    public void umengClickOpensVideoAndSignIn() throws Exception {
        AppRun.start();
        // Drains the starts AppRun.start made, so the list asserted below holds only what the
        // click opened.
        started();
        Notification shown = umengLiked();
        assertEquals("有人赞了你", shadowOf(shown).getContentTitle());
        // Sending the PendingIntent runs the click; idling the main looper lets the app's handling
        // finish before the starts are read.
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(VideoPlayerActivity.class.getName(), LoginActivity.class.getName()), started());
    }

    /** Xiaomi: the register result keeps the regId; a click opens the main screen, sign-in and the music album; type 11 my space. */
    @Test
    public void xiaomiKeepsRegIdAndClickOpensScreens() throws Exception {
        AppRun.start();
        started();
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand("register");
        register.setCommandArguments(Collections.singletonList("mi-reg-1"));
        // A register command whose first argument is the regId; setPackage limits the broadcast to
        // the app's own receivers.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_COMMAND, register));
        ShadowLooper.idleMainLooper();
        // With "" as the default, a regId that was never stored fails the comparison instead of
        // matching.
        assertEquals("mi-reg-1", PreUtils.getString(app, "regId", ""));

        MiPushMessage message = new MiPushMessage();
        // The payload's type 21 and the song_album extra lead to the three screens asserted below,
        // with sign-in among them because no one is signed in yet.
        message.setContent("{\"type\":21,\"title\":\"我的最赞\"}");
        message.setExtra(Collections.singletonMap("song_album", "3"));
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        AppRun.settle();
        assertEquals(Arrays.asList(MainActivity.class.getName(), LoginActivity.class.getName(),
                DanceMusicListActivity.class.getName()), started());

        // type 11, signed in: the centre opened without a user id shows my own space
        PreUtils.setString(app, "_uauth", "standin-uauth");
        message.setContent("{\"type\":11,\"title\":\"个人中心\"}");
        // Clears song_album, which the reused message would otherwise still carry.
        message.setExtra(Collections.<String, String>emptyMap());
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity yields the latest start, the user centre, which is then built and
        // set up so it loads its data.
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AppRun.settle();
        // The expected nickname is read from the stored "me:user" record, so the screen must show
        // the signed-in account's own data.
        assertEquals(AppRun.server().store.get("me:user").getAsJsonObject().get("nickname").getAsString(),
                ((TextView) centre.findViewById(R.id.team_n)).getText().toString());
    }

    /** JPush: the notification's click opens PushTransActivity, which opens the main screen and the pushed video; UMeng ones shown before stay and open their own. */
    @Test
    public void jpushClickOpensPushTransActivity() throws Exception {
        AppRun.start();
        started();
        // Kept as the first notification shown; its click is tried at the end, after the JPush
        // one.
        Notification umeng = umengLiked();
        for (int i = 0; i < 4; i++) { // five of each service, UMeng's first
            umengLiked();
        }
        for (int i = 0; i < 5; i++) {
            // Delivered to the receiver that JPushInterface.init registers for this action; every
            // broadcast carries the same video extras.
            app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY")
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"video_info\",\"id\":\"1\"}"));
        }
        ShadowLooper.idleMainLooper();
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Ten means none replaced another, because the JPush receiver notifies under the tag
        // "jpush" and so cannot overwrite UMeng's.
        assertEquals(10, all.size()); // each service's notifications stand apart
        // UMeng's are told apart by their title; the JPush ones carry the app label as title, so
        // five remain.
        all.removeIf(n -> "有人赞了你".equals(shadowOf(n).getContentTitle()));
        all.get(0).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PushTransActivity.class.getName(), open.getComponent().getClassName());
        PushTransActivity relay = Robolectric.buildActivity(PushTransActivity.class, open).setup().get();
        // The relay started the main screen and then the video; getNextStartedActivity took the
        // latest, leaving the main screen for started() below.
        Intent play = shadowOf(relay).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("videoId"));
        assertEquals(Collections.singletonList(MainActivity.class.getName()), started());
        umeng.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(VideoPlayerActivity.class.getName(), started().get(0));
    }

    /** A UMeng message (someone liked video 1), as the app shows it: the test's first notification. */
    private Notification umengLiked() throws Exception {
        // The body's text is itself a JSON string (type 21), and the extra carries video_id 1.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(new JSONObject(
                "{\"msg_id\":\"u1\",\"body\":{\"title\":\"有人赞了你\",\"text\":\"{\\\"type\\\":21,\\\"title\\\":\\\"我的最赞\\\"}\"},"
                        + "\"extra\":{\"video_id\":\"1\"}}")));
        // Always index 0, so a later call in the same test still returns the first notification,
        // not the newest.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    /** The screens started since the last call, in the order they were started. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // Each call removes one start from the shadow's list, so the loop also empties it for the
        // next call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // getNextStartedActivity returns the latest start first, so inserting at the front
            // restores the order of starting.
            names.add(0, i.getComponent().getClassName());
        }
        return names;
    }
}
