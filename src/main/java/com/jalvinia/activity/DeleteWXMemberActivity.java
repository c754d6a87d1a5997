/*
 * Removes a member from a team's WeChat group, identified by the WeChat account the user types in.
 * The screen is started through goDeleteWXMemberActivity, which carries the team id as a String
 * extra. Submitting by button or keyboard action posts the stored uid, team_id and wx_account with
 * the auth cookie. The button is unclickable while a request is pending and clickable again after
 * empty input, a network error or a nonzero code. Code "0" shows a toast and closes the screen.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;

public class DeleteWXMemberActivity extends NewBaseActivity implements View.OnClickListener {


    private EditText editText;
    private Button button;
    private String teamId;

    /**
     * The id goes in as a String under "team_id", which onCreate reads back with Bundle.getString.
     */
    public static void goDeleteWXMemberActivity(Context context , String teamId){




        Intent intent = new Intent(context,DeleteWXMemberActivity.class);
        intent.putExtra("team_id",teamId);

        context.startActivity(intent);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_wxmember);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle!=null){
            // teamId stays null when the intent carries no extras.
            teamId = bundle.getString("team_id");






        }

        initView();

    }

    private void initView() {

        editText = ((EditText) findViewById(R.id.editText));
        button = ((Button) findViewById(R.id.button));
        button.setOnClickListener(this);


        // Returns true for every action id, which consumes the keyboard's done or enter action and
        // routes it to the same submit path as the button.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                click();
                return true;
            }
        });

        ImageView backIcon = ((ImageView) findViewById(R.id.back_icon));
        backIcon.setOnClickListener(this);

        TextView textView = ((TextView) findViewById(R.id.toolbar_title));
        textView.setText("微信群成员");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button:
                click();
                break;
            case R.id.back_icon:
                finish();
                break;

            default:
                break;
        }
    }

    private void click() {
        // Clicks are blocked before validation so a second tap cannot send a duplicate request;
        // the else branch unblocks after an empty entry.
        button.setClickable(false);
        String code = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            deleteMember(code);
            StringUtil.HideKeyboard(editText);
        } else {
            showToast("请输入要踢除的微信成员微信号");
            button.setClickable(true);
        }
    }

    private void deleteMember(String code) {
        // The uid comes from preferences with a default of 0 and is sent as text.
        int uid = PreUtils.getInt(DeleteWXMemberActivity.this, "uid", 0);

        OkHttpUtils.post().url(GlobalContanst.DELETE_WX_MEMBER)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(DeleteWXMemberActivity.this, "_uauth", "") + ";" + PreUtils.getString(DeleteWXMemberActivity.this, "device", ""))
                .addParams("uid", uid+"").addParams("team_id",teamId)
                .addParams("wx_account", code).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showToast("请求失败，请重试~");
                button.setClickable(true);
            }

            @Override
            public void onResponse(String response) {

                // Only the first parsed map is read, and its "code" decides success; any other
                // code shows that map's "msg" and lets the user retry.
                ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                if (listMapByJson.size()>0){
                    Map<String, String> map = listMapByJson.get(0);
                    String code1 = map.get("code");
                    if ("0".equals(code1)){
                        showToast("申请已提交，请稍后");
                        finish();
                        StringUtil.HideKeyboard(editText);
                    }else {
                        showToast(map.get("msg"));
                        button.setClickable(true);
                    }


                }






            }
        });


    }
}
