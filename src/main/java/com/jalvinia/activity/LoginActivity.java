/*
 * Lets the user sign in with QQ, WeChat or a phone number, and stores the chosen method in
 * preferences under "login_type". For QQ and WeChat, the Umeng share API fetches the platform's
 * user info. The matching auth listener copies the returned map into the activity's fields and
 * calls imLogin, which posts those fields to the server's /appUser/login. A zero response code
 * saves the session and profile, sends a profile-update broadcast, and then opens the main screen,
 * opens phone verification, or just closes. The progress bar and zhezhao are shown while a login
 * runs and hidden on error or cancel.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.JJUserInfo;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UserUtils;
import com.jalvinia.weight.CustomBaseDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

public class LoginActivity extends BaseActivity {


	@ViewInject(R.id.qq_login)
	TextView loginQQ;
	@ViewInject(R.id.wechat_login)
	RelativeLayout loginWechat;
	@ViewInject(R.id.phone_login)
	TextView phoneLogin;
	@ViewInject(R.id.login_progress)
	ProgressBar mProgressView;
	/**
	 * Login label read from preferences in initView; showLoginDialog and its quick-login button
	 * compare it against the QQ and WeChat labels.
	 */
	String lType;
	@ViewInject(R.id.check_service)
	TextView checkService;


	/**
	 * Profile fields are overwritten by whichever auth listener completes last, and imLogin reads
	 * them, so they must be filled before it is called.
	 */
	private String nickName;
	private String openId;
	private String unionid;
	private String gender;
	private String figureurlqq2;
	private String city;
	private String language;
	private String sex;
	private String country;
	private String province;
	private String accessToken;
	private String expriesIn;
	/**
	 * Parsed body of the latest server login, assigned in onResponse.
	 */
	JJUserInfo jjuserInfo;
	@ViewInject(R.id.zhezhao)
	LinearLayout zhezhao;
	/**
	 * These values are passed to UserUtils.saveBindInfo by position only, so the order built in
	 * onResponse is exactly what that method receives.
	 */
	int[] UserParamsInt;
	String[] UserParamsString;
	
	/**
	 * On start it shows the busy views, on completion it collects the QQ profile, and on error or
	 * cancel it hides the busy views and shows a toast.
	 */
	UMAuthListener authListenerQQ=new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA shareMedia) {
			mProgressView.setVisibility(View.VISIBLE);
			zhezhao.setVisibility(View.VISIBLE);
		}

		@Override
		public void onComplete(SHARE_MEDIA shareMedia, int i, Map<String, String> map) {
			mProgressView.setVisibility(View.VISIBLE);
			zhezhao.setVisibility(View.VISIBLE);
			// QQ returns no union id, so it is cleared rather than keeping a value left over from
			// an earlier WeChat attempt.
			unionid = "";
			nickName = map.get("screen_name");
			city = map.get("city");
			sex = map.get("gender");
			province = map.get("province");
			openId = map.get("openid");
			figureurlqq2 = map.get("profile_image_url");
			accessToken = map.get("access_token");
			// expires_in is stored here, but imLogin sends the current time as expirationDate.
			expriesIn = map.get("expires_in");
			// Records the sign-in with Umeng analytics, tagged with the provider and the nickname.
			MobclickAgent.onProfileSignIn("QQ", nickName);
			imLogin(GlobalContanst.LOGIN_QQ);
		}

		@Override
		public void onError(SHARE_MEDIA shareMedia, int i, Throwable throwable) {
			StringUtil.showToast(LoginActivity.this, throwable.getMessage());
			mProgressView.setVisibility(View.GONE);
			zhezhao.setVisibility(View.GONE);
		}

		@Override
		public void onCancel(SHARE_MEDIA shareMedia, int i) {
			StringUtil.showToast(LoginActivity.this, "取消授权.");
			mProgressView.setVisibility(View.GONE);
			zhezhao.setVisibility(View.GONE);
		}
	};

	/*************** 微信第三方登录  ***************/
	UMAuthListener authListenerWeChat=new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA shareMedia) {
			mProgressView.setVisibility(View.VISIBLE);
			zhezhao.setVisibility(View.VISIBLE);
		}

		// Also sets unionid, language and country; the busy views keep the state that onStart gave
		// them.
		@Override
		public void onComplete(SHARE_MEDIA shareMedia, int i, Map<String, String> map) {
			nickName = map.get("screen_name");
			sex = map.get("gender");
			unionid = map.get("unionid");
			province = map.get("province");
			openId = map.get("openid");
			language = map.get("language");
			figureurlqq2 = map.get("profile_image_url");
			country = map.get("country");
			city = map.get("city");
			accessToken = map.get("access_token");
			MobclickAgent.onProfileSignIn("WECHAT", nickName);
			imLogin(GlobalContanst.LOGIN_WECHAT);
		}

		@Override
		public void onError(SHARE_MEDIA shareMedia, int i, Throwable throwable) {
			StringUtil.showToast(LoginActivity.this, throwable.getMessage());
			mProgressView.setVisibility(View.GONE);
			zhezhao.setVisibility(View.GONE);
		}

		@Override
		public void onCancel(SHARE_MEDIA shareMedia, int i) {
			StringUtil.showToast(LoginActivity.this, "取消授权.");
			mProgressView.setVisibility(View.GONE);
			zhezhao.setVisibility(View.GONE);
		}
	};
	
	

	@Override
	protected void initView() {
		setContentView(R.layout.activity_logins);
		ViewUtils.inject(this);
		// An empty default stands for no earlier choice; showLoginDialog also skips that case, so
		// only a stored QQ or WeChat label shows a dialog.
		lType = PreUtils.getString(this, "login_type", "");
		if (!lType.equals("手机号登录")) {
			showLoginDialog();
		}
		try{
			// Highlights the bracketed agreement title inside the consent sentence; if this
			// throws, the text from the layout stays in place.
			SpannableStringBuilder textString=StringUtil.highlight("登录即表示您同意《用户协议》", "《用户协议》");
			checkService.setText(textString);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 弹出QQ或者微信登录
	 */
	private void showLoginDialog(){
		// QQ icon is the default, so an unrecognised stored label still gets an image. For
		// example, a stored "微信登录" switches to the WeChat icon, and the right button then calls
		// weChatLogin.
		int resId=R.mipmap.tuichu_qq;
		if(!TextUtils.isEmpty(PreUtils.getString(this, "login_type",""))){
			if (lType.equals("QQ登录")) {
				resId=R.mipmap.tuichu_qq;
			} else if (lType.equals("微信登录")) {
				resId=R.mipmap.tuichu_wx;
			}
			CustomBaseDialog dialog=new CustomBaseDialog(LoginActivity.this, "您上次使用"+ PreUtils.getString(this, "login_type", ""), resId, "快速登录", "取消");
			dialog.setOnItemClickLitener(new CustomBaseDialog.OnItemClickLitener() {
				@Override
				public void onLeftClick(View view) {
				}
				@Override
				public void onRightClick(View view) {
					if (lType.equals("QQ登录")) {
						qqLogin();
					} else if (lType.equals("微信登录")) {
						weChatLogin();
					}

				}
			});
			dialog.show();
			// The dialog can only be closed through its buttons, not by tapping outside it.
			dialog.setCanceledOnTouchOutside(false);
		}
	}
	@Override
	protected void initListener() {
		loginQQ.setOnClickListener(this);
		loginWechat.setOnClickListener(this);
		phoneLogin.setOnClickListener(this);
		checkService.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		UserUtils.saveDeviceInfo(this);
		mProgressView.setVisibility(View.GONE);
		// Busy views start hidden and are only shown once a login begins.
		zhezhao.setVisibility(View.GONE);
	}

	@Override
	protected void processClick(View v) {
		// Each login button stores its label before starting, so the next launch can offer it as a
		// quick login. Phone login finishes this activity because that flow continues in
		// PhoneLoginActivity.
		switch (v.getId()){
			case R.id.wechat_login:
				PreUtils.setString(LoginActivity.this,"login_type","微信登录");
				weChatLogin();
				break;
			case R.id.check_service:
				startActivity(new Intent(LoginActivity.this, RegServiceAvtivity.class));
				break;
			case R.id.qq_login:
				PreUtils.setString(LoginActivity.this,"login_type","QQ登录");
				qqLogin();
				break;
			case R.id.phone_login:
				PreUtils.setString(LoginActivity.this,"login_type","手机号登录");
				startActivity(new Intent(LoginActivity.this,PhoneLoginActivity.class));
				finish();
				break;
			default:
				// Any other clickable view just hides the soft keyboard.
				StringUtil.HideKeyboard(v);
				break;
		}
	}

	/**  弹出QQ登录框  **/
	public void qqLogin(){
		// A fresh config that asks for authorisation when fetching user info is applied before
		// each request; the result arrives through authListenerQQ.
		UMShareConfig config=new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		UMShareAPI.get(LoginActivity.this).setShareConfig(config);
		UMShareAPI.get(LoginActivity.this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListenerQQ);
		mProgressView.setVisibility(View.VISIBLE);
		zhezhao.setVisibility(View.VISIBLE);
	}
	/**  弹出微信登录框  **/
	public void weChatLogin(){
		UMShareConfig config=new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		UMShareAPI.get(LoginActivity.this).setShareConfig(config);
		// Unlike qqLogin, the busy views are not shown here; the WeChat listener's onStart shows
		// them.
		UMShareAPI.get(LoginActivity.this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListenerWeChat);
	}

	/**************    第三方登录     ****************/
	private void imLogin(String type) {

		// Posts the profile fields as form params with a cookie built from stored strings. For
		// example, a stored _uauth "abc" and device "d=1" give "_uauth=abc;d=1". type is the
		// platform constant passed in by the listener.
		OkHttpUtils
				.post()
				.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
				.addParams("user_type", "third_party")
				.addParams("accessSecret", "null")
				.addParams("accessToken", accessToken)
				.addParams("expirationDate", String.valueOf(System.currentTimeMillis()))
				.addParams("iconURL", figureurlqq2)
				.addParams("platformName", type)
				.addParams("profileURL", figureurlqq2)
				.addParams("userName", nickName)
				.addParams("usid", openId)
				.addParams("unionid", unionid)
				.url(GlobalContanst.BASE_URL + "/appUser/login")
				.build()
				.execute(new StringCallback() {
							 @Override
							 public void onError(Request request, Exception e) {
								 // On a network failure both busy views are hidden and a failure
								 // toast appears; the activity stays open for another try.
								 LogUtil.e("ERROR:" + e);
								 mProgressView.setVisibility(View.GONE);
								 zhezhao.setVisibility(View.GONE);
								 StringUtil.showToast(LoginActivity.this, "登录失败");
								 e.printStackTrace();
							 }

							 @Override
							 public void onResponse(String response) {
								 LogUtil.e("第三方登录");
								 try {
									 jjuserInfo = gson.fromJson(response, JJUserInfo.class);
									 // Code 0 means success; any other code shows the server
									 // message and hides zhezhao.
									 if (jjuserInfo.code == 0) {
										 // Saves the session token, its expiration, the avatar,
										 // the user access token and the sign-on flag before the
										 // profile arrays are built.
										 UserUtils.saveBindLoginToken(LoginActivity.this,jjuserInfo.getData().get_uauth(),
												 jjuserInfo.getData().get_uauth_expiration(),jjuserInfo.getData().getAvatar_l(),
												 jjuserInfo.getData().getUser_access_token(), jjuserInfo.getData().isSign_on());
										 UserParamsString=new String[]{jjuserInfo.getData().getUsername(),jjuserInfo.getData().getHanor(),jjuserInfo.getData().getSignature(),
												 jjuserInfo.getData().getIntro(),jjuserInfo.getData().getNickname(),jjuserInfo.getData().getArea(),
												 jjuserInfo.getData().getProvince(),jjuserInfo.getData().getCity(),jjuserInfo.getData().getSex(),
												 jjuserInfo.getData().getGrade(),jjuserInfo.getData().getAvatar_l()};
										 UserParamsInt=new int[]{jjuserInfo.getData().getPoints(),jjuserInfo.getData().getFlowers(),jjuserInfo.getData().getVideo_history_count(),
												 jjuserInfo.getData().getVideo_collection_count(),jjuserInfo. getData().getVideo_download_count(),jjuserInfo.getData().getSong_collection_count(),
												 jjuserInfo.getData().getSong_download_count(),jjuserInfo.getData().getFollow_team_count(),jjuserInfo.getData().getFollow_user_count(),
												 jjuserInfo.getData().getFollow_me_count(),jjuserInfo.getData().getUid()};
										 UserUtils.saveBindInfo(LoginActivity.this, UserParamsString, UserParamsInt);
										   // A local broadcast tells other screens that the
										   // profile changed.
										   Intent intent = new Intent(GlobalContanst.UPDATE_MY_PROFILE);
                                           LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(intent);
										 // When go_bind_phone is false, loginTag decides the next
										 // step: if it is set, it is cleared and the activity only
										 // finishes; otherwise MainActivity starts. When
										 // go_bind_phone is true, PhoneCheckActivity receives the
										 // user access token and the "third_party" type.
										 if(!jjuserInfo.getData().go_bind_phone){
											 if(application.loginTag){
												 application.loginTag = false;
											 }else{
												 StringUtil.startActivity(LoginActivity.this, MainActivity.class);
											 }
										 }else{
											 Intent i=new Intent(LoginActivity.this,PhoneCheckActivity.class);
											 i.putExtra("access_token",jjuserInfo.getData().getUser_access_token());
											 i.putExtra("user_type","third_party");
											 startActivity(i);
										 }
										 // Runs on every successful path, so this screen closes
										 // whichever screen follows.
										 finish();
									 } else {
										 StringUtil.showToast(getApplicationContext(), jjuserInfo.getMsg().toString());
										 zhezhao.setVisibility(View.GONE);
									 }
								 } catch (Exception e) {
									 e.printStackTrace();
									 zhezhao.setVisibility(View.GONE);
								 }
								 // The progress bar is hidden after either branch, including after
								 // finish has been called.
								 mProgressView.setVisibility(View.GONE);
							 }
						 }
				);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to Umeng so the third-party authorisation result can reach
		// the auth listeners.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
