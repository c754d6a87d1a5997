/*
 * Username-and-password login screen: it checks that both fields are filled in, posts them to the
 * server's login endpoint, and on success stores the returned token and profile before deciding
 * where to go next. The view setup in initView must run before the fields are used. Clicks on the
 * confirm, forgot-password and back views are routed to processClick. The network callback fills
 * the shared fields jjuserInfo, UserParamsString and UserParamsInt on success.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.R;
import com.jalvinia.bean.JJUserInfo;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class OldLoginActivity extends com.jalvinia.activity.BaseActivity {
	/**
	 * Numeric profile values from the last successful login, set only inside the success branch.
	 */
	int[] UserParamsInt;
	String[] UserParamsString;
	@ViewInject(R.id.close_text)
	TextView clostText;

	@ViewInject(R.id.toolbar_title)
	TextView toolBarTitle;
	@ViewInject(R.id.username)
	EditText userName;

	@ViewInject(R.id.back_icon)
	ImageView backIcon;

	@ViewInject(R.id.view_bg)
	View viewBg;

	@ViewInject(R.id.yanz_btn)
	TextView yanzBtn;

	@ViewInject(R.id.forget_pwd)
	TextView forgetPwd;

	@ViewInject(R.id.login_yq)
	RelativeLayout loginYq;

	@ViewInject(R.id.confirm_btn)
	Button confimBtn;
	@ViewInject(R.id.pwd)
	EditText pwd;
	/**
	 * Parsed login response, kept after the callback returns.
	 */
	com.jalvinia.bean.JJUserInfo jjuserInfo;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_old_login);
		// Injection looks views up in the current content view, so it must follow setContentView
		// or the annotated fields stay null.
		ViewUtils.inject(OldLoginActivity.this);
		toolBarTitle.setText("账号密码登录");
		viewBg.setVisibility(View.GONE);
		yanzBtn.setVisibility(View.GONE);
		loginYq.setVisibility(View.GONE);
		confimBtn.setText("下一步");
		pwd.setHint("密码");
		// 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), which masks the
		// typed characters.
		pwd.setInputType(129);
	}



	@Override
	protected void initListener() {
		// The activity itself is the listener for all three views, so each one's id needs a case
		// in processClick.
		forgetPwd.setOnClickListener(this);
		confimBtn.setOnClickListener(this);
		backIcon.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	private void loginCheck() {
		// Both values are trimmed, so input made only of spaces counts as empty and is rejected
		// before any request is sent.
		final String username = userName.getText().toString().trim();
		final String _pwd = pwd.getText().toString().trim();
		if (StringUtil.isNull(username)) {
			StringUtil.showToast(this, "用户名不能为空哦");
			return;
		}
		if (StringUtil.isNull(_pwd)) {
			StringUtil.showToast(this, "密码不能为空哦");
			return;
		}
		requestLogin(username, _pwd);
	}

	/**
	 * 用户名密码登陆
	 */
	private void requestLogin(final String username, String _pwd) {
		// The progress dialog opened here is closed first thing in both onError and onResponse.
		StringUtil.showDialog(OldLoginActivity.this, "正在登录...");
		// The cookie header joins the stored _uauth and device preferences, and each falls back to
		// an empty string when it is not saved.
		OkHttpUtils
				.post()
				.addHeader(
						GlobalContanst.COOKIE,
						"_uauth=" + PreUtils.getString(OldLoginActivity.this, "_uauth", "") + ";"
								+ PreUtils.getString(OldLoginActivity.this, "device", ""))
				.addParams("username", username).addParams("password", _pwd)
				.addParams("user_type", "username")
				.url(GlobalContanst.BASE_URL + "/appUser/login").build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						StringUtil.closeDialog();
						StringUtil.showToast(getApplicationContext(), "登录失败.");
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						StringUtil.closeDialog();
						LogUtil.e("login-response");
						try {
						
							// A parse failure or a null field here jumps to the catch below. The
							// dialog is already closed by then, and no toast is shown.
							jjuserInfo = gson.fromJson(response,
									com.jalvinia.bean.JJUserInfo.class);
							StringUtil.showToast(getApplicationContext(),
									jjuserInfo.getMsg().toString());
							// Only code 0 counts as success. Any other code just shows the server
							// message and leaves the user on this screen.
							if (jjuserInfo.code == 0) {
								LogUtil.e("login-登陆成功");
								UserUtils.saveBindLoginToken(OldLoginActivity.this,
										jjuserInfo.getData().get_uauth(),
										jjuserInfo.getData().get_uauth_expiration(),
										jjuserInfo.getData().getAvatar_l(),
										jjuserInfo.getData()
												.getUser_access_token(), jjuserInfo
												.getData().isSign_on());

								// 用户资料保存
								UserParamsString = new String[] {
										jjuserInfo.getData().getUsername(),
										jjuserInfo.getData().getHanor(),
										jjuserInfo.getData().getSignature(),
										jjuserInfo.getData().getIntro(),
										jjuserInfo.getData().getNickname(),
										jjuserInfo.getData().getArea(),
										jjuserInfo.getData().getProvince(),
										jjuserInfo.getData().getCity(),
										jjuserInfo.getData().getSex(),
										jjuserInfo.getData().getGrade(),
										jjuserInfo.getData().getAvatar_l() };
								// Neither array has keys, so the order of the entries is the only
								// thing tying each value to its meaning when it is handed to
								// saveBindInfo.
								UserParamsInt = new int[] { jjuserInfo.getData().getPoints(),
										jjuserInfo.getData().getFlowers() ,
										jjuserInfo.getData().getVideo_history_count(),
										jjuserInfo.getData().getVideo_collection_count(),
										jjuserInfo.getData().getVideo_download_count(),
										jjuserInfo.getData().getSong_collection_count(),
										jjuserInfo.getData().getSong_download_count(),
										jjuserInfo.getData().getFollow_team_count(),
										jjuserInfo.getData().getFollow_user_count(),
										jjuserInfo.getData().getFollow_me_count(),
										jjuserInfo.getData().getUid()};
								UserUtils.saveBindInfo(OldLoginActivity.this,
										UserParamsString, UserParamsInt);
								
								//友盟角色统计
								MobclickAgent.onProfileSignIn(username);
								
								// 刷新个人中心数据
								Intent intent = new Intent(
										GlobalContanst.UPDATE_MY_PROFILE);
								LocalBroadcastManager.getInstance(
										OldLoginActivity.this).sendBroadcast(
										intent);

								// When no phone binding is needed and loginTag is set, the flag is
								// cleared and the activity just finishes, which returns to the
								// caller. Otherwise MainActivity is started.
								if (!jjuserInfo
										.getData().go_bind_phone) {
									if(application.loginTag){//直接返回
										application.loginTag=false;
									
									}else
							
								StringUtil.startActivity(OldLoginActivity.this,
								 MainActivity.class);
								} else {
									// Phone binding is needed, so the access token and login type
									// are passed on to the phone check screen.
									Intent i = new Intent(OldLoginActivity.this,
											PhoneCheckActivity.class);
									i.putExtra("access_token",
											jjuserInfo.getData().getUser_access_token());
									i.putExtra("user_type", "username");
									startActivity(i);
								}

								// Reached on every success path, so this screen never stays on the
								// back stack after a successful login.
								OldLoginActivity.this.finish();

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// The keyboard is hidden before validation so that the toast or progress dialog is not
			// covered.
			StringUtil.HideKeyboard(v);
			loginCheck();
			break;

		case R.id.forget_pwd:
			new MaterialDialog.Builder(this)
					.title("请您联系客服，进行密码修改、找回。")
					.content("客服联系方式QQ号：123456789")
					.positiveText("知道了").show();
			break;
		case R.id.back_icon:
			// Closes the screen without logging in.
			finish();
			break;
		default:
			break;
		}
	}

}
