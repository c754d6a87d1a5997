/*
 * Handles the broadcast sent when a pushed notification is clicked or dismissed. The message JSON
 * and an action code come from the intent extras and are rebuilt into a UMessage. A click marks
 * earlier messages as cleared, resets MyNotificationService.oldMessage and reports the click to
 * UTrack. It then opens screens named by the message's extra keys and also routes by a type code
 * parsed from the message text, sending the user to login when no _uauth value is stored. A
 * dismiss only marks messages cleared and reports the dismissal.
 */
package com.jalvinia.lmpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvinia.activity.ApplyListActivity;
import com.jalvinia.activity.CommentReplyAct;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.UserCenterActivity;
import com.jalvinia.activity.VgoodActivity;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.umeng.message.UTrack;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcast extends BroadcastReceiver {
	public static final String EXTRA_KEY_MSG="MSG";
	public static final String EXTRA_KEY_ACTION="ACTION";
	public static final int EXTRA_ACTION_NOT_EXIST=-1;
	public static final int ACTION_CLICK=10;
	public static final int ACTION_DISMISS=11;
    private static final String TAG = NotificationBroadcast.class.getName();
	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Returns only when extras exist but lack the message key. With no extras at all, msgStr
        // is null, parsing fails and the outer catch ends the call.
        if(bundle!=null&&!bundle.containsKey(EXTRA_KEY_MSG)) {
            return;
        }

        String msgStr = intent.getStringExtra(EXTRA_KEY_MSG);
        // A missing action defaults to -1, which matches neither case, so the message is parsed
        // but nothing else happens.
        int action = intent.getIntExtra(EXTRA_KEY_ACTION, EXTRA_ACTION_NOT_EXIST);

        try {
            UMessage msg = new UMessage(new JSONObject(msgStr));

            switch (action){
                case ACTION_CLICK:
                    UmLog.d(TAG, "click notification");
                    // 1.设置消息清除状态
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    // 2.处理消息数量的统计
                    MyNotificationService.oldMessage = null;
                    // 3. 发送统计数据
                    UTrack.getInstance(context).trackMsgClick(msg);

                    // Each key is tested on its own, so a message with several keys opens several
                    // screens, in this order.
                    Map<String,String> mapExtra = msg.extra;
                    if(mapExtra!=null){
                        /*跳转播放页-指定id视频信息*/
                        if(mapExtra.containsKey("video_id")){
                            String video_id = mapExtra.get("video_id");
                            BasePromote.toPlayVideoNewTask(context, video_id);
                        }
                        /*显示指定id视频专辑*/
                        if(mapExtra.containsKey("video_album")){
                            String album_id = mapExtra.get("video_album");
                            BasePromote.getVideoAlbum(context, album_id);
                        }
                        /*显示指定id用户*/
                        if(mapExtra.containsKey("user_info")){
                            String user_id = mapExtra.get("user_info");
                            BasePromote.getUserInfoNewTask(context, user_id);
                        }
                        /*显示指定id音乐专辑*/
                        if(mapExtra.containsKey("song_album")){
                            String music_id = mapExtra.get("song_album");
                            // The music album address is VIDEO_MUSIC_LIST with the id appended
                            // directly.
                            BasePromote.getMusicAlbum(GlobalContanst.VIDEO_MUSIC_LIST+music_id,context);
                        }
                        /*显示指定webview*/
                        if(mapExtra.containsKey("h5")){
                            String url = mapExtra.get("h5");
                            BasePromote.goWebView(context,url,GlobalContanst.LOGO_IMAGE,"人人都是舞蹈家",true);
                        }

                    }

                    // Separately from the extras, the text body is parsed as JSON that needs
                    // "type" and "title". A missing key or non-JSON text throws a JSONException,
                    // which is caught here and skips only this routing.
                    String jsonStr = msg.text;
                    try {
                        JSONObject json2 = new JSONObject(jsonStr);
                        int itemType          = json2.getInt("type");
                        String name           = json2.getString("title");
                        Intent i = null;
                        //跳转至个人中心
                        if (itemType == 11) {
                            i = new Intent(context, UserCenterActivity.class);
                            //跳转至我的消息
                        } else if (itemType == 20) {
                            i = new Intent(context, CommentReplyAct.class);
                            //跳转至我的最赞
                        } else if(itemType == 21) {
                            i = new Intent(context, VgoodActivity.class);
                            //跳转至入驻审批
                        }else if(itemType==30){
                            i = new Intent(context, ApplyListActivity.class);
                        }
                        //新任务栈启动并清除其上的Activity
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("name", name);
                        // The target opens only when StringUtil.isNull reports the stored _uauth
                        // value as present; otherwise the login screen opens in its place.
                        String uauth = PreUtils.getString(context, "_uauth", "");
                        if (!StringUtil.isNull(uauth)){
                            context.startActivity(i);
                        }else{
                            context.startActivity(new Intent(context,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                case ACTION_DISMISS:

                    // Dismissal is only tracked; no screen is opened.
                    UmLog.d(TAG, "dismiss notification");
                    // 1.设置消息清除状态
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    // 3. 发送统计数据
                    UTrack.getInstance(context).trackMsgDismissed(msg);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


	}

}
