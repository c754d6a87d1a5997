/*
 * Shows a user profile header above two tabbed pagers of published videos and photos. initData
 * reads the title and id extras, requests profile details for that id, and wires the pagers, tabs
 * and scrollable header together. The response is parsed into netTeamInfo. updateUI then fills the
 * header, loads the avatar into a blurred background and the head photo, and sets loadComplete.
 * Tapping the head photo opens profile editing and closes this screen.
 */
package com.jalvinia.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvinia.R;
import com.jalvinia.adapter.HeaderViewDetialAdapter;
import com.jalvinia.bean.NetTeamInfo;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.view.MyPublishPhotoPager;
import com.jalvinia.view.MyPublishVideoPager;
import com.jalvinia.weight.HeaderViewPagerPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.widget.HeaderScrollHelper;
import com.lzy.widget.HeaderViewPager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class UserCenterActivity extends BaseActivity {
    @ViewInject(R.id.back_icon)
    ImageView backIcon;

    @ViewInject(R.id.songhua)
    Button songhua;

    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;

    @ViewInject(R.id.relay)
    ImageView relayBack;

    @ViewInject(R.id.team_n)
    TextView teamName;

    @ViewInject(R.id.team_tag)
    TextView team_hanor;

    @ViewInject(R.id.fans)
    TextView follow_me_count;

    @ViewInject(R.id.flowers)
    TextView flowers;

    @ViewInject(R.id.guanzhu)
    Button guanzhu;

    @ViewInject(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;

    @ViewInject(R.id.tabs)
    SlidingTabLayout tabLayout;

    @ViewInject(R.id.head_photo)
    ImageView head_photo;

    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.right_icon)
    ImageView rightIcon;

    private List<HeaderViewPagerPager> mPageList;
    String[] arr = new String[]{"我的视频", "我的照片"};
    private NetTeamInfo netTeamInfo;
    /**
     * Set true once updateUI has run.
     */
    boolean loadComplete = false;

    String teamTitle;
    /**
     * Defaults to -1 when the BUNDLE_TEAM_ID extra is missing.
     */
    int teamId;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_center);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {

        head_photo.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        // The flower and follow buttons are hidden on this screen.
        songhua.setVisibility(View.GONE);
        guanzhu.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        teamTitle = getIntent().getStringExtra(GlobalContanst.BUNDLE_TEAM_TITLE);
        teamId = getIntent().getIntExtra(GlobalContanst.BUNDLE_TEAM_ID, -1);
        // The request is sent even for -1; the toast below only asks the user to log in again.
        getNetTeamInfo(teamId);
        if (teamId == -1) {
            Toast.makeText(UserCenterActivity.this, "功能升级，请退出账号并重新登录。", Toast.LENGTH_LONG).show();
        }
        // Page order must match arr: index 0 is the video pager and index 1 the photo pager, as
        // the tab titles and onPageSelected assume.
        mPageList = new ArrayList<>();
        mPageList.add(new MyPublishVideoPager(this));
        mPageList.add(new MyPublishPhotoPager(this));

        mViewPager.setAdapter(new HeaderViewDetialAdapter(mPageList, arr));
        tabLayout.setViewPager(mViewPager, arr);
        // The header starts scrolling with page 0, and onPageSelected swaps the container so the
        // collapsing header follows whichever page is shown.
        scrollableLayout.setCurrentScrollableContainer(mPageList.get(0));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollableLayout.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) mPageList.get(position));
            }
        });
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.head_photo:
                StringUtil.startActivity(this, EditProfileActivity.class);
                // Finishing after starting the editor means Back from editing does not return
                // here.
                finish();
                break;
            case R.id.back_icon:
                finish();
                break;
        }
    }




    private void getNetTeamInfo(int id) {

        // The id is sent as uid. Network errors are ignored, so the header simply stays blank.
        OkHttpUtils.get().url(GlobalContanst.TEAM_DETAIL_INFO).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", "")).addParams("uid", String.valueOf(id)).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e(" onSuccess !!!!!" + response);
                try {
                    // A syntax error leaves netTeamInfo unchanged (null on first load), and the
                    // check below then shows the failure toast.
                    netTeamInfo = new Gson().fromJson(response, NetTeamInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (netTeamInfo != null && netTeamInfo.getResponse() != null) {
                    updateUI();
                } else {
                    StringUtil.showToast(UserCenterActivity.this, "资料获取失败");
                }
            }
        });
    }

    private void updateUI() {
        if (netTeamInfo != null) {
            // Only called once netTeamInfo and its response are non-null, so the getResponse()
            // calls here have data to read.
            toolBarTitle.setText(netTeamInfo.getResponse().getUsername());
            teamName.setText(netTeamInfo.getResponse().getUsername());
            team_hanor.setText(netTeamInfo.getResponse().getHanor());
            follow_me_count.setText("粉丝 " + String.valueOf(netTeamInfo.getResponse().getFollow_me_count()));
            flowers.setText("鲜花 " + String.valueOf(netTeamInfo.getResponse().getFlowers()));

            if (!TextUtils.isEmpty(netTeamInfo.getResponse().getAvatar())) {
                try {

                    // This first load fills relayBack only so that, on success, Blurry can capture
                    // it and draw a blurred, tinted copy back into the same view; R.id.relay is
                    // relayBack.
                    Picasso.with(this).load(netTeamInfo.getResponse().getAvatar()).into(relayBack, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Blurry.with(UserCenterActivity.this)
                                    .radius(15)//模糊半径
                                    .sampling(6)//缩放率
                                    .color(Color.argb(120, 0x44, 0x77, 0xd3))
                                    .async()
                                    .animate(500)//渐变时间
                                    .capture(relayBack)
                                    .into((ImageView) findViewById(R.id.relay));
                        }

                        @Override
                        public void onError() {

                        }
                    });

                    // The head photo skips Picasso's memory and network caches, so each load
                    // fetches the avatar afresh, showing the default cover meanwhile.
                    Picasso.with(this).load(netTeamInfo.getResponse().getAvatar()).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.video_default).into(head_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Marks the header as filled once updateUI has run.
        loadComplete = true;
    }
}
