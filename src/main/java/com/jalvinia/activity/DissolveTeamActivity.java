/*
 * Walks the user through dissolving a team in three server round trips. A tap on the code button
 * posts the typed phone number to request an SMS code, and the next button posts the number and
 * code for verification. A successful verification opens a confirmation dialog whose dissolve
 * button posts the dissolve request. Every request carries a cookie header built from the stored
 * _uauth and device preference values, and each reply is read as JSON whose integer code field is
 * 0 on success. After a successful dissolve the stored team_id is removed, an UPDATE_TEAM local
 * broadcast goes out and the screen closes.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.CustomBaseDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class DissolveTeamActivity extends BaseActivity {
    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.phone)
    EditText phone;
    @ViewInject(R.id.code)
    EditText code;
    @ViewInject(R.id.next)
    Button next;
    /**
     * Countdown started by a successful sendSms; while it runs, codeBtn stays disabled, so no new
     * code can be requested for 60 seconds.
     */
    MyCount mc;
    @ViewInject(R.id.code_btn)
    TextView codeBtn;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dissolve_team);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        toolTitle.setText("解散舞队");
        backIcon.setOnClickListener(this);
        next.setOnClickListener(this);
        codeBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        phone.setHint("手机号");
    }

    @Override
    protected void processClick(View view) throws JSONException {
        switch (view.getId()) {
            case R.id.code_btn:
                sendSms(phone.getText().toString().trim());
                break;
            // Both fields are trimmed before the empty check, so input of only spaces counts as
            // missing and the toast shows instead of a request.
            case R.id.next:
                if (!StringUtil.isNull(phone.getText().toString().trim()) && !StringUtil.isNull(code.getText().toString().trim())) {
                    verifySms(phone.getText().toString().trim(), code.getText().toString().trim());
                } else {
                    StringUtil.showToast(DissolveTeamActivity.this, "请填写手机号验证码");
                }
                break;
            case R.id.back_icon:
                finish();
                break;
        }
    }

    /**
     * Only a reply with code 0 leads on to the dialog. Any other code, a network error, or a body
     * that fails to parse or lacks a code key ends with a printed stack trace and nothing on
     * screen.
     */
    public void verifySms(final String phone, String code) {
        OkHttpUtils
                .post()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("mobile", phone)
                .addParams("sms_code", code)
                .url(GlobalContanst.DISSOLVE_VERIFY_SMS)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("verifySms:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0) {
                                showDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends no form parameters, only the cookie header. The msg toast shows for every parsed
     * reply, success or not. On code 0 the team_id key in the config preferences is dropped with a
     * synchronous commit before the broadcast, so receivers that read the preferences already see
     * it gone.
     */
    public void dissolve() {
        OkHttpUtils
                .post()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .url(GlobalContanst.TEAM_DISSOLVE)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("dissolve:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            StringUtil.showToast(DissolveTeamActivity.this, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") == 0) {
                                finish();
                                SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
                                sp.edit().remove("team_id").commit();
                                // Sent through LocalBroadcastManager, so only receivers registered
                                // in this app's process for the UPDATE_TEAM action get it.
                                Intent intent = new Intent("UPDATE_TEAM");
                                LocalBroadcastManager.getInstance(DissolveTeamActivity.this).sendBroadcast(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opened only after verifySms gets code 0; setCanceledOnTouchOutside(false) keeps a touch
     * outside from dismissing it, so the choice is made through a button.
     */
    public void showDialog() {
        // CustomBaseDialog takes the right text before the left, so the left button ("残忍解散") is
        // wired to the dissolve call and the right button ("取消") does nothing.
        CustomBaseDialog dialog = new CustomBaseDialog(this, "确定要退出舞队嘛？舞队信息、舞队相册、舞队视频、学跳舞蹈、舞队相册一并删除", 0, "取消", "残忍解散");
        dialog.setOnItemClickLitener(new CustomBaseDialog.OnItemClickLitener() {
            @Override
            public void onLeftClick(View view) {
                dissolve();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * On code 0 a 60 second countdown with one tick per second starts; the server's msg is toasted
     * whatever the code.
     */
    public void sendSms(String phone) {
        OkHttpUtils.post().addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("mobile", phone).url(GlobalContanst.DISSOLVE_TEAM_SENDSMS).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("sendSms:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        mc = new MyCount(60 * 1000, 1000);
                        mc.start();
                    }
                    StringUtil.showToast(DissolveTeamActivity.this, jsonObject.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The constructor disables codeBtn at once, onTick writes the whole seconds left, and onFinish
     * restores the resend label, white text and clickability.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            codeBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            codeBtn.setTextColor(Color.WHITE);
            codeBtn.setText("重新发送");
            codeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors, so a tick with 59400 ms left shows 59.
            codeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
