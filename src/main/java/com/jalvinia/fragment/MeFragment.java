/*
 * Shows the signed-in user's profile screen and sends each of its rows to another screen. When the
 * stored "_uauth" token is non-empty, initData fetches the user detail from the server. updateInfo
 * then fills the avatar, name, intro, points, phone-binding and sign-in views, and may open the
 * sign-in dialog once per day value. A local UPDATE_MY_PROFILE broadcast re-runs initData; its
 * receiver is registered in onActivityCreated and removed in onDestroy. The loginToken field set
 * by initData decides in onClick whether most rows open their own screen or the login screen.
 */
package com.jalvinia.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.DownloadActivity;
import com.jalvinia.activity.EditProfileActivity;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.MyCollectionActivity;
import com.jalvinia.activity.MyFollowActivity;
import com.jalvinia.activity.MyHistoryActivity;
import com.jalvinia.activity.PhoneCheckActivity;
import com.jalvinia.activity.SettingActivity;
import com.jalvinia.activity.UserCenterActivity;
import com.jalvinia.bean.UserDetialInfo;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.XgoTimeUtils;
import com.jalvinia.videoshoot.ui.DraftActivity;
import com.jalvinia.view.BeautyDialog;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    View view;
    /**
     * Holds the token read by the last initData call, and onClick checks it. A login made
     * elsewhere is therefore seen here only after initData runs again, for example through the
     * profile broadcast.
     */
    String loginToken = null;
    @ViewInject(R.id.head_photo)
    private ImageView headPhoto;
    @ViewInject(R.id.me_fllow)
    private RelativeLayout meFollow;
    @ViewInject(R.id.me_collection)
    private RelativeLayout meCollection;
    @ViewInject(R.id.me_zone)
    private RelativeLayout meZone;
    @ViewInject(R.id.me_download)
    RelativeLayout meDownload;
    @ViewInject(R.id.me_draft)
    RelativeLayout meDraft;
    @ViewInject(R.id.me_shop)
    private RelativeLayout meShop;
    @ViewInject(R.id.me_history)
    private RelativeLayout meHistory;
    @ViewInject(R.id.me_setting)
    private RelativeLayout meSetting;
    @ViewInject(R.id.pro_bck)
    private RelativeLayout proBck;
    @ViewInject(R.id.user_name)
    private TextView mUserName;
    @ViewInject(R.id.user_sign_Name)
    TextView inTro;
    @ViewInject(R.id.me_points)
    TextView mePoints;
    @ViewInject(R.id.bind_phone)
    TextView bindPhone;
    @ViewInject(R.id.qiandao)
    TextView qianDao;
    /**
     * The last server reply that parsed; each successful response replaces it.
     */
    UserDetialInfo mUserDetialInfo;
    /**
     * The same local broadcast manager instance registers updateReciver here and unregisters it in
     * onDestroy.
     */
    private LocalBroadcastManager updateProFileReciver;
    BroadcastReceiver updateReciver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateProFileReciver = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalContanst.UPDATE_MY_PROFILE);
        // Each UPDATE_MY_PROFILE broadcast re-reads the token and fetches the profile again, so a
        // broadcast sent after a profile edit refreshes this screen.
        updateReciver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (GlobalContanst.UPDATE_MY_PROFILE.equals(action)) {
                    initData();
                }
            }
        };
        updateProFileReciver.registerReceiver(updateReciver, intentFilter);
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.fragment_me, null);
        // Injection has to follow inflation, because it fills the @ViewInject fields from this
        // view. initListener and updateInfo dereference those fields.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initListener() {
        super.initListener();
        // Only the views registered here reach onClick; a row left out gets no handler.
        meCollection.setOnClickListener(this);
        meZone.setOnClickListener(this);
        meHistory.setOnClickListener(this);
        meFollow.setOnClickListener(this);
        meSetting.setOnClickListener(this);
        proBck.setOnClickListener(this);
        qianDao.setOnClickListener(this);
        bindPhone.setOnClickListener(this);
        meShop.setOnClickListener(this);
        meDownload.setOnClickListener(this);
        meDraft.setOnClickListener(this);
    }

    /**
     * Reads the token into loginToken and fetches the profile only when a token is stored. With no
     * token, the views keep their layout defaults and onClick sends gated rows to login.
     */
    @Override
    public void initData() {
        // 获取登录的token
        loginToken = PreUtils.getString(mActivity, "_uauth", "");
        if (!StringUtil.isNull(loginToken)) {
            getUserDetial();
        }
    }

    /**
     * Sends a GET whose cookie header joins the stored token and device string. For example, token
     * "abc" and device "d=1" give "_uauth=abc;d=1".
     */
    public void getUserDetial() {
        OkHttpUtils
                .get()
                .addHeader(
                        GlobalContanst.COOKIE,
                        "_uauth"
                                + "="
                                + PreUtils.getString(mActivity,
                                "_uauth", "")
                                + ";"
                                + PreUtils.getString(mActivity,
                                "device", ""))
                .url(GlobalContanst.BASE_URL + "/user/get_detail")
                .build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                // A network failure is only logged, and the views keep whatever they showed
                // before.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("MeFragment-" + response);
                // Parsing and all view updates share this try. A malformed reply, or one with no
                // data object, is only logged and can leave the screen partly updated.
                try {
                    mUserDetialInfo = gson.fromJson(response,
                            UserDetialInfo.class);
                    updateInfo(mUserDetialInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects mInfo.getData() to be non-null, because every step below dereferences it.
     */
    public void updateInfo(UserDetialInfo mInfo) {
        // A locally stored image string takes priority over the server avatar. If both are empty,
        // headPhoto is left unchanged.
        if (!StringUtil.isNull(PreUtils.getString(mActivity,
                "pic_source_transbase", null))) {
            headPhoto.setImageBitmap(StringUtil.getImage(PreUtils.getString(
                    mActivity, "pic_source_transbase", null)));

        } else if (!StringUtil.isNull(mInfo.getData().getAvatar_l())) {
            // Picasso skips both its disk and memory caches here, so a new image at the same URL
            // is fetched again and not served stale.
            Picasso.with(mActivity).load(mInfo.getData().getAvatar_l())
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.mipmap.video_default).into(headPhoto);
            // The avatar URL is saved only when it came from the server, not when the local image
            // was used.
            PreUtils.setString(mActivity, "avatar_l", mInfo.getData().getAvatar_l());
        }
        if (StringUtil.isNull(mInfo.getData().getNickname())) {
            // An empty nickname shows a prompt asking the user to change the name.
            mUserName.setText("请修改名称");
        } else {
            mUserName.setText(mInfo.getData().getNickname());
        }
        inTro.setText(mInfo.getData().getIntro());
        // Appending "" turns the points value into a String before setText receives it.
        mePoints.setText(mInfo.getData().getPoints() + "");

        // Only the bound case changes the button, greying it out and disabling it. An unbound
        // reply leaves the button as it was.
        if (mInfo.getData().isIs_bind_phone()) {
            bindPhone.setText("已绑定");
            bindPhone.setTextColor(Color.parseColor("#999999"));
            bindPhone.setEnabled(false);
        }
        // The sign-in flag is stored in preferences, because the daily check below and the sign-in
        // click in onClick read it from there.
        PreUtils.setBoolean(mActivity, "is_sign_on", mInfo.getData().isSign_on());
        LogUtil.e("-sign:" + mInfo.getData().isSign_on());
        if (mInfo.getData().isSign_on()) {
            qianDao.setText("已签到");
            qianDao.setTextColor(Color.parseColor("#999999"));
            qianDao.setEnabled(false);
        }
        Date date = new Date();
        // Shows the dialog when a token exists, the user has not signed in, and the stored day is
        // lower than today's value. Example: stored day 0 (the default) and getDay returning 15
        // gives 0 < 15, so the dialog opens and 15 is stored. A later refresh with 15 < 15 skips
        // it.
        if (!StringUtil.isNull(PreUtils.getString(mActivity, "_uauth", "")) &&
                !PreUtils.getBoolean(mActivity, "is_sign_on", false) &&
                PreUtils.getInt(mActivity, "day", 0) < XgoTimeUtils.getDay(date)) {
            showSign();
            // Recording the day after showing the dialog limits the automatic prompt to one per
            // day value.
            PreUtils.setInt(mActivity, "day", XgoTimeUtils.getDay(date));
        }

    }

    @Override
    public void onClick(View view) {
        // Rows that need an account check loginToken and fall back to LoginActivity. Download,
        // draft, shop and settings open without that check.
        switch (view.getId()) {
            case R.id.pro_bck:
                if (StringUtil.isNull(loginToken)) {
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                } else {
                    StringUtil.startActivity(mActivity, EditProfileActivity.class);
                }
                break;
            case R.id.bind_phone:
                if (StringUtil.isNull(loginToken)) {
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                } else {
                    Intent intent_reset_pwd = new Intent(mActivity, PhoneCheckActivity.class);
                    // If no access token is stored, the literal text "null" is sent as the extra.
                    intent_reset_pwd.putExtra("access_token", PreUtils.getString(mActivity, "user_access_token", "null"));
                    intent_reset_pwd.putExtra("user_type", "uid");
                    startActivity(intent_reset_pwd);
                }
                break;
            case R.id.qiandao:
                if (StringUtil.isNull(loginToken)) {
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                } else {
                    // Re-checks the stored token and sign-in flag, so after a sign-in recorded by
                    // updateInfo the click does nothing.
                    if (!StringUtil.isNull(PreUtils.getString(mActivity, "_uauth", "")) &&
                            !PreUtils.getBoolean(mActivity, "is_sign_on", false)) {
                        showSign();
                    }
                }
                break;
            case R.id.me_download:
                startActivity(new Intent(mActivity, DownloadActivity.class));
                break;
            case R.id.me_draft:
                startActivity(new Intent(mActivity, DraftActivity.class));
                break;
            case R.id.me_zone:
                if (StringUtil.isNull(loginToken)) {
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                } else {
                    Intent star = new Intent(mActivity, UserCenterActivity.class);
                    // Passes the stored uid (0 if missing) and nickname as the team id and title
                    // extras.
                    star.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    star.putExtra(GlobalContanst.BUNDLE_TEAM_ID, PreUtils.getInt(mActivity,
                            "uid", 0));
                    star.putExtra(GlobalContanst.BUNDLE_TEAM_TITLE, PreUtils
                            .getString(mActivity, "nickname", null));
                    mActivity.startActivity(star);
                    MobclickAgent.onEvent(mActivity, "my_space");
                }
                break;
            case R.id.me_shop:
                MobclickAgent.onEvent(mActivity, "my_store");
                // Records the analytics event first, then opens the points-mall page in the web
                // view with its share image and title.
                BasePromote.goWebView(mActivity, "http://user.mall.example/score/mall/index",
                        "http://user.mall.example/images/score_mall/share.jpg",
                        "积分商城新品发布，惊爆好礼全部免费拿！", true);
                break;
            case R.id.me_fllow:
                if (StringUtil.isNull(loginToken)) {
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                } else {
                    StringUtil.startActivity(mActivity, MyFollowActivity.class);
                    MobclickAgent.onEvent(mActivity, "my_attention");
                }
                break;
            case R.id.me_history:
                if (StringUtil.isNull(loginToken)) {
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                } else {
                    StringUtil.startActivity(mActivity, MyHistoryActivity.class);
                    MobclickAgent.onEvent(mActivity, "my_history");
                }
                break;
            case R.id.me_collection:
                if (StringUtil.isNull(loginToken)) {
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                } else {
                    StringUtil.startActivity(mActivity, MyCollectionActivity.class);
                    MobclickAgent.onEvent(mActivity, "my_collection");
                }
                break;
            case R.id.me_setting:
                StringUtil.startActivity(mActivity, SettingActivity.class);
                MobclickAgent.onEvent(mActivity, "my_set");
                break;
            default:
                break;
        }
    }

    public void showSign() {
        // The dialog cannot be closed with back or by touching outside it, so only the dialog's
        // own controls dismiss it.
        Dialog dialog = new BeautyDialog(mActivity);
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated created the
        // receiver.
        if (updateReciver != null) {
            updateProFileReciver.unregisterReceiver(updateReciver);
        }
    }
}
