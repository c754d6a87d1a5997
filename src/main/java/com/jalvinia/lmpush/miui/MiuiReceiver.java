/*
 * Receives events from the Xiaomi push SDK. A notification click opens MainActivity, then routes
 * to screens by the message's extra keys and by a type code in its JSON content. Logged-in screens
 * go to login when no _uauth value is stored. Command results are kept in instance fields.
 * Successful register and set-alias results are also forwarded to a PushInterface that is shared
 * statically and posted through JHandler's handler. The interface must be registered before
 * results arrive to receive them, and clearPushInterface stops forwarding.
 */
package com.jalvinia.lmpush.miui;

import android.content.Context;
import android.content.Intent;

import com.jalvinia.activity.ApplyListActivity;
import com.jalvinia.activity.CommentReplyAct;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.MainActivity;
import com.jalvinia.activity.UserCenterActivity;
import com.jalvinia.activity.VgoodActivity;
import com.jalvinia.lmpush.PushInterface;
import com.jalvinia.lmpush.utils.JHandler;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiuiReceiver extends PushMessageReceiver {

    private static final String TAG = "MiuiReceiver";

    /**
     * Written by onCommandResult. The posted callbacks read mRegId and mAlias when they run, not
     * when they are posted.
     */
    private String mRegId;
    private String mMessage;
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private String mCommand;
    private String mTopic;
    private String mUserAccount;
    private String mReason;
    private long mResultCode = -1;

    /**
     * Static, so one registration serves every receiver instance; while null, command results are
     * stored but not forwarded.
     */
    private static PushInterface mPushInterface;

    public static void registerInterface(PushInterface pushInterface) {
        mPushInterface = pushInterface;
    }

    public static PushInterface getPushInterface() {
        return mPushInterface;
    }

    /**
     * Pass-through messages and arrival events are ignored; only clicks and command results are
     * acted on.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage miPushMessage) {
        // MainActivity is started before any routing, so it opens even when no key or type
        // matches.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        LogUtil.e("小米推送-收到消息:" + miPushMessage.getContent());
        // Same routing as the broadcast receiver: each extra key that is present opens its own
        // screen, in this order.
        Map<String, String> mapExtra = miPushMessage.getExtra();
        /*跳转播放页-指定id视频信息*/
        if (mapExtra.containsKey("video_id")) {
            String video_id = mapExtra.get("video_id");
            BasePromote.toPlayVideoNewTask(context, video_id);
        }
        /*显示指定id视频专辑*/
        if (mapExtra.containsKey("video_album")) {
            String album_id = mapExtra.get("video_album");
            BasePromote.getVideoAlbum(context, album_id);
        }
        /*显示指定id用户*/
        if (mapExtra.containsKey("user_info")) {
            String user_id = mapExtra.get("user_info");
            BasePromote.getUserInfoNewTask(context, user_id);
        }
        /*显示指定id音乐专辑*/
        if (mapExtra.containsKey("song_album")) {
            String music_id = mapExtra.get("song_album");
            BasePromote.getMusicAlbum(GlobalContanst.VIDEO_MUSIC_LIST + music_id, context);
        }
        /*显示指定webview*/
        if (mapExtra.containsKey("h5")) {
            String url = mapExtra.get("h5");
            BasePromote.goWebView(context, url, GlobalContanst.LOGO_IMAGE, "人人都是舞蹈家", true);
        }

        // The content must be JSON with "type" and "title". Otherwise a JSONException is caught
        // and only MainActivity and the extras routing take effect.
        String jsonStr = miPushMessage.getContent();
        try {
            JSONObject json2 = new JSONObject(jsonStr);
            int itemType = json2.getInt("type");
            String name = json2.getString("title");
            Intent i = null;
            //跳转至个人中心
            if (itemType == 11) {
                i = new Intent(context, UserCenterActivity.class);
                //跳转至我的消息
            } else if (itemType == 20) {
                i = new Intent(context, CommentReplyAct.class);
                //跳转至我的最赞
            } else if (itemType == 21) {
                i = new Intent(context, VgoodActivity.class);
                //跳转至入驻审批
            } else if (itemType == 30) {
                i = new Intent(context, ApplyListActivity.class);
            }
            // 未知类型不跳转
            if (i == null) {
                return;
            }
            //新任务栈启动并清除其上的Activity
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("name", name);
            // A stored _uauth value that StringUtil.isNull reports as present opens the target;
            // otherwise the login screen opens instead.
            String uauth = PreUtils.getString(context, "_uauth", "");
            if (!StringUtil.isNull(uauth)) {
                context.startActivity(i);
            } else {
                context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onCommandResult(final Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Arguments are read by position, and missing ones become null. Example: accept-time with
        // [start, end] gives cmdArg1 = start and cmdArg2 = end.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 is success; any other code leaves the fields unchanged and sends no
            // callback.
            if (miPushCommandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
                if (mPushInterface != null) {
                    // Whether an interface is registered is checked when posting; the callback
                    // then runs on JHandler's handler instead of the receiver's thread.
                    JHandler.handler().post(new Runnable() {

                        @Override
                        public void run() {
                            mPushInterface.onRegister(context, mRegId);
                        }
                    });
                }
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
                if (mPushInterface != null) {
                    JHandler.handler().post(new Runnable() {

                        @Override
                        public void run() {
                            mPushInterface.onAlias(context, mAlias);
                        }
                    });
                }
            }
        } else if ("unset-alias".equals(command)) {
            // Stores the alias argument but sends no callback.
            if (miPushCommandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                // Both bounds are stored together from one result.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Delegates to the SDK; register results are handled in onCommandResult.
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    public static void clearPushInterface() {
        // After this, command results are still stored in fields but no longer forwarded.
        mPushInterface = null;
    }

}
