/*
 * Routes a push-notification tap: it opens MainActivity, reads the JPush extras JSON, and
 * dispatches its "type" and "id" to a matching BasePromote call before closing itself.
 */
package com.jalvinia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalvinia.R;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;

import org.json.JSONObject;

/**
 * 中转页面 push跳转页面
 */
public class PushTransActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_gridview_three);

        Intent intent = this.getIntent();
        // MainActivity is started before the payload is checked, so it opens even when extras are
        // missing or unparsable.
        StringUtil.startActivity(this, MainActivity.class);
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String content = bundle.getString(JPushInterface.EXTRA_EXTRA);

            try {
                // A null or malformed extra string, a missing "type" or "id" key, or a non-string
                // value all throw, and the catch below only prints the error.
                JSONObject jo = new JSONObject(content);
                String type = (String) jo.get("type");
                String id = (String) jo.get("id");

                // A type matching no branch opens nothing beyond MainActivity.
                if (type.equals("video_info")) {
                    //视频
                    BasePromote.toPlayVideo(PushTransActivity.this, id);
                } else if (type.equals("video_album")) {
                    BasePromote.getVideoAlbum(PushTransActivity.this, id);
                } else if (type.equals("user_info")) {
                    //个人信息页
                    BasePromote.getUserInfo(PushTransActivity.this, id);
                } else if (type.equals("song_album")) {
                    //封装音乐相册 视频片段url
                    String danceMusicUrl = GlobalContanst.VIDEO_MUSIC_LIST + id;
                    // The id is appended directly to the music list URL prefix.
                    BasePromote.getMusicAlbum(danceMusicUrl, this);
                } else if (type.equals("h5")) {
                    BasePromote.goWebView(PushTransActivity.this, id, GlobalContanst.LOGO_IMAGE, "人人都是舞蹈家", true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every path, including failures, so this activity never stays on the back stack.
        finish();
    }
}
