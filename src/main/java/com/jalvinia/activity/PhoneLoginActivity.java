/*
 * Logs a user in with a phone number and a four-digit SMS code. Tapping the code button checks the
 * number and posts it to /appUser/sendsms. A reply with code 0 starts a 60-second countdown on
 * that button and can reveal the invite-code row. The login button checks both fields and posts
 * them, with the optional invite code, to /appUser/login. On success it stores the token and
 * profile through UserUtils, broadcasts UPDATE_MY_PROFILE, and then either clears
 * application.loginTag or opens MainActivity before finishing. Both requests send a Cookie header
 * built from the stored _uauth and device preferences.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.jalvinia.bean.JJUserInfo;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class PhoneLoginActivity extends BaseActivity {

    /**
     * 手机号
     */
    @ViewInject(R.id.phone_number)
    EditText phoneNubmer;
    /**
     * 邀请码
     */
    @ViewInject(R.id.invite_number)
    EditText inviteNumber;
    /**
     * 验证码
     */
    @ViewInject(R.id.pwd_number)
    EditText pwdNumber;
    /**
     * 获取验证码
     */
    @ViewInject(R.id.yanz)
    TextView yanz;
    /**
     * 邀请码
     */
    @ViewInject(R.id.login_yq)
    RelativeLayout loginYq;
    /**
     * 登录
     */
    @ViewInject(R.id.login_btn)
    Button loginBtn;
    /**
     * toolbar返回键
     */
    @ViewInject(R.id.back)
    ImageView back;


    /**
     * Countdown created after each successful SMS send. Its constructor disables yanz, and only
     * onFinish enables it again, so another code cannot be requested while a countdown runs.
     */
    MySMSCount mc;
    //基本信息
    BaseDatas baseData;
    JJUserInfo jjuserInfo;

    /**
     * Eleven profile numbers in the fixed order written in the login callback. saveBindInfo
     * receives them by position, so reordering that initializer changes what is stored at each
     * index.
     */
    int[] UserParamsInt;
    /**
     * Eleven profile strings, with the same positional rule as UserParamsInt.
     */
    String[] UserParamsString;


    @Override
    protected void initView() {
        // The layout must be set before ViewUtils.inject, because injection looks up each
        // @ViewInject id in the inflated view tree.
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        // All three views use the activity itself as the listener, and processClick below
        // dispatches on the clicked view's id.
        yanz.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.yanz:
                //发送验证码
                sendSMS();
                break;
            case R.id.login_btn:
                //登录
                String phone = phoneNubmer.getText().toString().trim();
                String pwd = pwdNumber.getText().toString().trim();
                String invite = inviteNumber.getText().toString().trim();
                // Only the length is checked, so "1380013800" (10 characters) is rejected while
                // any 11 or more characters pass, digits or not.
                if (phone.length() < 11 || StringUtil.isNull(phone)) {
                    StringUtil.showToast(this, getString(R.string.login_phone_error));
                    return;
                } else if (pwd.length() != 4 || StringUtil.isNull(pwd)) {
                    StringUtil.showToast(this, getString(R.string.login_code_error));
                    return;
                }

                //输入合法性检查之后
                requestLogin(phone, pwd, invite);
                break;

            case R.id.back://返回键
                // Back opens LoginActivity first and then closes this screen.
                StringUtil.startActivity(this, LoginActivity.class);
                this.finish();
                break;
            default:
                // A click on any view not listed above only hides the soft keyboard.
                StringUtil.HideKeyboard(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and LoginActivity is then started so back returns to the
        // login choices.
        super.onBackPressed();
        StringUtil.startActivity(this, LoginActivity.class);
    }



    //发送验证码
    private void sendSMS() {
        String phone = phoneNubmer.getText().toString().trim();
        // Same length-only rule as the login button uses.
        if (phone.length() < 11 || StringUtil.isNull(phone)) {
            StringUtil.showToast(this, "手机号输入错误，请重新输入!");
            return;
        }
        requestSMS(phone);
    }


    /**
     * post请求方式 获取
     */
    private void requestSMS(String phone) {
        // Builds the header as "_uauth=" + stored token + ";" + stored device value. Each
        // preference defaults to an empty string when it is absent.
        OkHttpUtils
                .post()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("mobile", phone)//手机号码
                .addParams("user_type", "phone")//用户类型
                .addParams("sms_type", "login")//短信类型
                .url(GlobalContanst.BASE_URL + "/appUser/sendsms")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure is only printed, so the button stays enabled and no
                        // toast is shown.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // If parsing fails, the response is ignored.
                            baseData = gson.fromJson(response, BaseDatas.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // The server message is toasted for both success and failure codes.
                        StringUtil.showToast(getApplicationContext(), baseData.getMsg().toString());
                        if (baseData.code == 0) {
                            //已经提交成功，就获取手机验证码，同时开启计时器
                            mc = new MySMSCount(60000, 1000);
                            mc.start();
                            //是否显示邀请码
                            if (baseData.data.isShow_invite()) {
                                loginYq.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

    }


    //——————————————————————————————————————————————请求网络——————————————————————————————————————————
    private void requestLogin(String phone, String code, String inviteCode) {
        // The dialog is closed in both onError and onResponse, so every finished request dismisses
        // it.
        StringUtil.showDialog(this, "请稍后...");
        OkHttpUtils
                .post()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("mobile", phone)//手机号码
                .addParams("user_type", "phone")//用户类型
                .addParams("sms_type", "login")//短信类型
                .addParams("smscode", code)//短信验证码
                .addParams("invite_code", inviteCode)//邀请码
                .url(GlobalContanst.BASE_URL + "/appUser/login")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        StringUtil.closeDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("PhoneLoginActivity-" + response);
                        StringUtil.closeDialog();
                        // Parse errors and missing data objects land in the catch below, which
                        // prints the error and shows nothing to the user.
                        try {
                            jjuserInfo = gson.fromJson(response, JJUserInfo.class);
                            // Code 0 means success. Any other code toasts the server's msg and
                            // leaves the user on this screen.
                            if (jjuserInfo.code == 0) {
                                //登录成功
                                UserUtils.saveBindLoginToken(PhoneLoginActivity.this, jjuserInfo.getData().get_uauth(),
                                        jjuserInfo.getData().get_uauth_expiration(), jjuserInfo.getData().getAvatar_l(), jjuserInfo.getData().getUser_access_token(), jjuserInfo.getData().isSign_on());

                                // Eleven strings, ending with the large avatar URL, which is also
                                // passed to saveBindLoginToken above.
                                UserParamsString = new String[]{jjuserInfo.getData().getUsername(), jjuserInfo.getData().getHanor(), jjuserInfo.getData().getSignature(),
                                        jjuserInfo.getData().getIntro(), jjuserInfo.getData().getNickname(), jjuserInfo.getData().getArea(),
                                        jjuserInfo.getData().getProvince(), jjuserInfo.getData().getCity(), jjuserInfo.getData().getSex(), jjuserInfo.getData().getGrade(),
                                        jjuserInfo.getData().getAvatar_l()};//11
                                UserParamsInt = new int[]{jjuserInfo.getData().getPoints(), jjuserInfo.getData().getFlowers(), jjuserInfo.getData().getVideo_history_count()
                                        , jjuserInfo.getData().getVideo_collection_count(), jjuserInfo.getData().getVideo_download_count(), jjuserInfo.getData().getSong_collection_count()
                                        , jjuserInfo.getData().getSong_download_count(), jjuserInfo.getData().getFollow_team_count(), jjuserInfo.getData().getFollow_user_count(),
                                        jjuserInfo.getData().getFollow_me_count(), jjuserInfo.getData().getUid()};//11
                                //保存用户信息
                                UserUtils.saveBindInfo(PhoneLoginActivity.this, UserParamsString, UserParamsInt);
                                //发送 我的页面刷新，并且能获取登录信息的广播
                                Intent intent = new Intent(GlobalContanst.UPDATE_MY_PROFILE);
                                // A local broadcast reaches only receivers inside this app
                                // process, such as the profile page that refreshes on it.
                                LocalBroadcastManager.getInstance(PhoneLoginActivity.this).sendBroadcast(intent);
                                // When loginTag is set, it is reset so the next login takes the
                                // other branch, and this screen simply finishes back to its
                                // caller.
                                if (application.loginTag) {
                                    //如果是登录的页面的话，采取app里面的全局变量 loginTag
                                    application.loginTag = false;
                                } else {
                                    //app初次开启 直接进入到主页面
                                    StringUtil.startActivity(PhoneLoginActivity.this, MainActivity.class);
                                }
                                // Runs after either branch, so a successful login always closes
                                // this screen.
                                finish();
                            } else {
                                //登录失败
                                StringUtil.showToast(getApplicationContext(), jjuserInfo.getMsg().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }


    /**
     * 分享回调结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to Umeng's social API so its share or login callbacks receive the
        // outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取短信验证码，定时器
     */
    class MySMSCount extends CountDownTimer {

        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         */
        public MySMSCount(long millisInFuture, long countDownInterval) {
            // The button is disabled at construction, before start() is called.
            super(millisInFuture, countDownInterval);
            //避免重复点击
            yanz.setEnabled(false);
        }

        @Override
        public void onFinish() {
            //恢复可点击状态
            yanz.setTextColor(Color.WHITE);
            yanz.setText("重新发送");
            yanz.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, e.g. 59500 ms shows as 59.
            yanz.setText((millisUntilFinished / 1000) + "秒后重发");
        }
    }


}
