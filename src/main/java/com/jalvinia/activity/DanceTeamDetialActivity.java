/*
 * Shows one dance team's profile: the team id comes from the launching intent, an HTTP request
 * fetches the team details, and updateUI fills the header (name, honor, fan and flower counts,
 * avatar over a blurred backdrop) once the reply parses. Below the header, a ViewPager holds a
 * video page and a photo page for the same team id, and the scrollable header is told which page
 * currently scrolls. The share, follow and flower buttons act only after updateUI sets
 * loadComplete. Follow and flower also need a stored "_uauth" token and offer a login dialog
 * without one. Their replies bump the shown counts by one from the loaded figures instead of
 * refetching.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvinia.R;
import com.jalvinia.adapter.HeaderViewDetialAdapter;
import com.jalvinia.bean.NetTeamInfo;
import com.jalvinia.bean.RegisterData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.ShareUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.view.DanceTeamPhotoPager;
import com.jalvinia.view.DanceTeamVideoPager;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.HeaderViewPagerPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.widget.HeaderViewPager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class DanceTeamDetialActivity extends BaseActivity {

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.right_icon)
    ImageView rightIcon;
    @ViewInject(R.id.fans)
    TextView follow_me_count;
    @ViewInject(R.id.flowers)
    TextView flowers;
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;
    @ViewInject(R.id.tabs)
    SlidingTabLayout tabLayout;
    public List<HeaderViewPagerPager> mPageList;
    /**
     * Tab titles passed to both the adapter and the tab layout; their order must match mPageList,
     * which adds the video page first and the photo page second.
     */
    String[] arr = new String[]{"视频", "照片"};

    @ViewInject(R.id.head_photo)
    ImageView head_photo;
    @ViewInject(R.id.team_n)
    TextView teamName;
    @ViewInject(R.id.team_tag)
    TextView team_hanor;


    @ViewInject(R.id.songhua)
    Button songhua;
    @ViewInject(R.id.guanzhu)
    Button guanzhu;

    @ViewInject(R.id.relay)
    ImageView relayBack;

    String teamTitle;
    int teamId;

    private NetTeamInfo netTeamInfo;
    RegisterData registerData;
    /**
     * The ViewInject fields stay null until ViewUtils.inject runs here, so listener setup and data
     * loading depend on this running first.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_dance_team_detial);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        // The share icon is shown for this screen, but a tap does nothing until the team details
        // have loaded.
        rightIcon.setVisibility(View.VISIBLE);

        songhua.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title extra is read but not used further in this class.
        teamTitle = getIntent().getStringExtra(GlobalContanst.BUNDLE_TEAM_TITLE);
        // If the int lookup yields -1 (for example when the key holds a String), the same key is
        // read again as a String and parsed, so callers may pass the id either way; parseInt
        // throws NumberFormatException for null or non-numeric text.
        teamId = getIntent().getIntExtra(GlobalContanst.BUNDLE_TEAM_ID, GlobalContanst.TEAM_ID_ERR);
        if (teamId == -1) {
            String id = getIntent().getStringExtra(GlobalContanst.BUNDLE_TEAM_ID);
            teamId = Integer.parseInt(id);
        }
        // The request is asynchronous, so the pages below are built with the id before any team
        // details arrive.
        getNetTeamInfo(teamId);
        LogUtil.e("getNetTeamInfo:" + teamId);
        //初始化pager页面
        mPageList = new ArrayList<>();
        mPageList.add(new DanceTeamVideoPager(this, teamId));
        mPageList.add(new DanceTeamPhotoPager(this, teamId));
        mViewPager.setAdapter(new HeaderViewDetialAdapter(mPageList, arr));
        tabLayout.setViewPager(mViewPager, arr);
        // The ViewPager starts on page 0, so the header first scrolls with the video page; the
        // listener keeps this in step with later swipes.
        scrollableLayout.setCurrentScrollableContainer(mPageList.get(0));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollableLayout.setCurrentScrollableContainer(mPageList.get(position));
            }
        });
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.right_icon:
                if (loadComplete) {
                    ShareUtils.shareWeb(this,
                            netTeamInfo.getResponse().getNickname(),
                            netTeamInfo.getResponse().getIntro(),
                            netTeamInfo.getResponse().getAvatar(),
                            GlobalContanst.SHARE_DANCE_TEAM + teamId);
                    BasePromote.addShareToServer(this,"team_id",teamId);
                }

                break;
            case R.id.guanzhu:
                // A missing token shows the login prompt instead of sending a follow request that
                // would carry an empty "_uauth" cookie.
                if (StringUtil.isNull(PreUtils.getString(this,"_uauth",""))){
                    showLoginDialog();
                }else{
                    if (loadComplete) {
                        addFollowTeam();
                    }

                }
                break;
            case R.id.songhua:
                if (StringUtil.isNull(PreUtils.getString(this,"_uauth",""))){
                    showLoginDialog();
                }else{
                    if (loadComplete) {
                        songHua();
                    }
                }
                break;
        }
    }

    /**
     * Both branches send the same GET, with a cookie of "_uauth=<token>;<device>" and the team id
     * as "uid". They differ only in that the logged-out branch shows a toast when no team info
     * parsed. Network errors are ignored in both branches, so the header keeps its layout defaults
     * and loadComplete stays false.
     */
    private void getNetTeamInfo(int id) {
        if (!StringUtil.isNull(PreUtils.getString(this,"_uauth",""))){
            OkHttpUtils.get().url(GlobalContanst.TEAM_DETAIL_INFO).
                    addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this,"_uauth","")+";"+ PreUtils.getString(this, "device", "")).
                    addParams("uid", String.valueOf(id)).
                    build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String s) {
                    LogUtil.e(" onSuccess !!!!!" + s);
                    try {
                        // Gson returns null for an empty body. On a JsonSyntaxException the field
                        // keeps its previous value, which is null on the first load, so updateUI
                        // is skipped.
                        netTeamInfo = new Gson().fromJson(s, NetTeamInfo.class);

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (netTeamInfo != null) {
                        updateUI();
                    }
                }
            });
        }else{
            OkHttpUtils.get().url(GlobalContanst.TEAM_DETAIL_INFO).
                    addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this,"_uauth","")+";"+ PreUtils.getString(this, "device", "")).
                    addParams("uid", String.valueOf(id)).
                    build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String s) {
                    LogUtil.e(" onSuccess !!!!!" + s);
                    try {
                        netTeamInfo = new Gson().fromJson(s, NetTeamInfo.class);

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (netTeamInfo != null) {
                        updateUI();
                    }else{
                        StringUtil.showToast(DanceTeamDetialActivity.this,"舞队资料暂无");
                    }
                }
            });

        }


    }

    /**
     * Runs from the network callback. loadComplete stays unset when netTeamInfo or its response
     * is null.
     */
    private void updateUI() {
        if (netTeamInfo == null || netTeamInfo.getResponse() == null) {
            return;
        }
        if (netTeamInfo != null) {
            teamName.setText(netTeamInfo.getResponse().getUsername());
            toolBarTitle.setText(netTeamInfo.getResponse().getUsername());
            team_hanor.setText(netTeamInfo.getResponse().getHanor());
            follow_me_count.setText("粉丝 " + String.valueOf(netTeamInfo.getResponse().getFollow_me_count()));
            flowers.setText("鲜花 " + String.valueOf(netTeamInfo.getResponse().getFlowers()));
            LogUtil.e("state-"+netTeamInfo.getResponse().is_follow());
            // An already-followed team gets a disabled, grey button, so the follow request cannot
            // be sent again from here.
            if (netTeamInfo.getResponse().is_follow()){
                guanzhu.setEnabled(false);
                guanzhu.setText("已关注");
                guanzhu.setBackgroundColor(Color.parseColor("#666666"));
            }
            if (!TextUtils.isEmpty(netTeamInfo.getResponse().getAvatar())) {
                try {
                    // After Picasso loads the avatar into the background view, Blurry captures
                    // that view and writes a blurred copy (radius 15, downsampled by 6, with a
                    // semi-transparent blue tint) back into the same view. The lookup by
                    // R.id.relay returns that same view, with a 500 ms fade.
                    Picasso.with(this).load(netTeamInfo.getResponse().getAvatar()).into(relayBack, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Blurry.with(DanceTeamDetialActivity.this)
                                    .radius(15)
                                    .sampling(6)
                                    .color(Color.argb(120, 68, 119, 211))
                                    .async()
                                    .animate(500)
                                    .capture(relayBack)
                                    .into((ImageView) DanceTeamDetialActivity.this.findViewById(R.id.relay));
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    // The round head photo loads the same URL while bypassing the HTTP and memory
                    // caches, so a changed avatar shows up at once; the placeholder shows until it
                    // arrives.
                    Picasso.with(this)
                            .load(netTeamInfo.getResponse().getAvatar())
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .placeholder(R.mipmap.video_default)
                            .into(head_photo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This is reached even when the avatar URL is empty, so the buttons work without an image.
        loadComplete = true;
    }

    /**
     * This flag is written only by updateUI on the main-thread callback and read by processClick,
     * which gates share, follow and flower.
     */
    boolean loadComplete = false;

    /**
     * Posts a follow of type "team" for teamId. On errno "0" it shows the server message, plays a
     * sound and locks the button the same way updateUI does for an already-followed team.
     */
    private void addFollowTeam() {
        OkHttpUtils
                .post()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this,"_uauth","")+";"+PreUtils.getString(this,"device",""))
                .addParams("type", "team")
                .addParams("typeid", String.valueOf(teamId))
                .url(GlobalContanst.USER_FOLLOW_ADD)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(final String response) {

                        try{
                            registerData = gson.fromJson(response, RegisterData.class);
                            if (registerData.getErrno().equals("0")){
                                StringUtil.showToast(DanceTeamDetialActivity.this,registerData.getMsg().toString());
                                // The new count comes from the loaded figure, not the label; for
                                // example, 10 loaded fans shows "粉丝 11".
                                follow_me_count.setText("粉丝 " + String.valueOf(netTeamInfo.getResponse().getFollow_me_count()+1));
                                // soundRing declares IOException; this block also catches a Gson
                                // parse error or a null errno.
                                soundRing(DanceTeamDetialActivity.this);
                                guanzhu.setEnabled(false);
                                guanzhu.setBackgroundColor(Color.parseColor("#666666"));
                                guanzhu.setText("已关注");
                            }
                        }catch(Exception e)

                        {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Sends one flower to teamId and shows whatever message the server returns. The flower label
     * is then set to the loaded count plus one without checking the reply's errno; for example, 5
     * loaded flowers becomes "鲜花 6".
     */
    private void songHua() {
        OkHttpUtils
                .get()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this,"_uauth","")+";"+PreUtils.getString(this,"device",""))
                .addParams("uid", String.valueOf(teamId))
                .url(GlobalContanst.USER_FLOWER)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(final String response) {
                        try{
                            RegisterData reda = gson.fromJson(response,RegisterData.class);
                            StringUtil.showToast(DanceTeamDetialActivity.this, reda.getMsg());
                            flowers.setText("鲜花 " + String.valueOf(netTeamInfo.getResponse().getFlowers()+1));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * prepare() runs synchronously on the calling thread before start(). Any exception it or
     * setDataSource throws goes to the caller's catch, so a failing sound skips the button update
     * after it.
     */
    private void soundRing(Context ctx)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        MediaPlayer localMediaPlayer = new MediaPlayer();
        localMediaPlayer.reset();
        localMediaPlayer.setDataSource(ctx,
                RingtoneManager.getDefaultUri(2));
        localMediaPlayer.prepare();
        localMediaPlayer.start();
    }

    public void showLoginDialog(){
        new MaterialDialog.Builder(this)
                .content("尚未登录，是否需要立即登录？")
                .positiveText("去登录")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The flag is set on the shared application object before LoginActivity
                        // starts.
                        application.loginTag=true;
                        StringUtil.startActivity(DanceTeamDetialActivity.this, LoginActivity.class);
                    }
                })
                .build().show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the Umeng analytics agent so session time is recorded.
        MobclickAgent.onPause(this);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Umeng share API so that share screens started from
        // this activity can deliver their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
