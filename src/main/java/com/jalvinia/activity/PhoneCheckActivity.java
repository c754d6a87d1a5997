/*
 * Binds a phone number to the account, reusing the login layout with the invite row hidden and the
 * button relabelled. The code link and the bind button both call post, which sends the same fields
 * with sms_type bind. A null code requests an SMS and, on success, starts a 60-second countdown. A
 * non-null code binds; on success it sets is_bind_phone, sends a local UPDATE_MY_PROFILE broadcast
 * and closes. A non-zero server code only shows its message.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.BaseDatas;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 * 绑定手机号：短信验证码 + /appUser/bindPhone。
 * extras：access_token（用户令牌），user_type（"third_party" 登录后、"uid" 我的页面）。
 */
public class PhoneCheckActivity extends BaseActivity {

    @ViewInject(R.id.phone_number)
    EditText phoneNumber;
    @ViewInject(R.id.pwd_number)
    EditText codeNumber;
    @ViewInject(R.id.yanz)
    TextView yanz;
    @ViewInject(R.id.login_yq)
    RelativeLayout loginYq;
    @ViewInject(R.id.login_btn)
    Button bindBtn;
    @ViewInject(R.id.back)
    ImageView back;

    /**
     * Read from the extras in initData and sent with every request from this screen.
     */
    String accessToken;
    String userType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        yanz.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        accessToken = getIntent().getStringExtra("access_token");
        userType = getIntent().getStringExtra("user_type");
        loginYq.setVisibility(View.GONE);
        bindBtn.setText("绑定");
    }

    @Override
    protected void processClick(View v) {
        // Read before the switch so the code request and the bind both use the same trimmed
        // number.
        String phone = phoneNumber.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.yanz:
                // The only local check is length: fewer than 11 characters, such as a 10-digit
                // entry, is rejected.
                if (phone.length() < 11) {
                    StringUtil.showToast(this, getString(R.string.login_phone_error));
                    return;
                }
                // A null code selects the send-SMS branch in post's callback.
                post(GlobalContanst.BASE_URL + "/appUser/sendsms", phone, null);
                break;
            case R.id.login_btn:
                String code = codeNumber.getText().toString().trim();
                if (phone.length() < 11) {
                    StringUtil.showToast(this, getString(R.string.login_phone_error));
                } else if (StringUtil.isNull(code)) {
                    StringUtil.showToast(this, getString(R.string.login_code_error));
                } else {
                    post(GlobalContanst.BASE_URL + "/appUser/bindPhone", phone, code);
                }
                break;
        }
    }

    /** code 为空时发送验证码，否则提交绑定 */
    private void post(String url, String phone, final String code) {
        // smscode goes out as an empty string when requesting a code, so both endpoints receive
        // the same set of fields.
        OkHttpUtils.post()
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .addParams("mobile", phone)
                .addParams("user_type", String.valueOf(userType))
                .addParams("sms_type", "bind")
                .addParams("access_token", String.valueOf(accessToken))
                .addParams("smscode", code == null ? "" : code)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        StringUtil.showToast(PhoneCheckActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        BaseDatas data;
                        try {
                            // A parse failure is logged and ends the callback before any toast
                            // appears.
                            data = gson.fromJson(response, BaseDatas.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        StringUtil.showToast(PhoneCheckActivity.this, data.getMsg());
                        if (data.code != 0) {
                            return;
                        }
                        // code is the value captured when post was called; it tells apart the two
                        // requests that share this callback.
                        if (code == null) {
                            startCountDown();
                        } else {
                            PreUtils.setBoolean(PhoneCheckActivity.this, "is_bind_phone", true);
                            LocalBroadcastManager.getInstance(PhoneCheckActivity.this).sendBroadcast(new Intent(GlobalContanst.UPDATE_MY_PROFILE));
                            // For third_party callers, MainActivity is started unless
                            // application.loginTag is set. loginTag is then reset to false either
                            // way, so it does not affect the next bind.
                            if ("third_party".equals(userType) && !application.loginTag) {
                                StringUtil.startActivity(PhoneCheckActivity.this, MainActivity.class);
                            }
                            application.loginTag = false;
                            finish();
                        }
                    }
                });
    }

    private void startCountDown() {
        yanz.setEnabled(false);
        // Runs 60 000 ms in 1 000 ms ticks and shows whole seconds; for example, 59 999 ms
        // remaining displays 59秒.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                yanz.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // The link is re-enabled only here, so another code cannot be requested until the
                // timer ends.
                yanz.setEnabled(true);
                yanz.setText("获取验证码");
            }
        }.start();
    }
}
