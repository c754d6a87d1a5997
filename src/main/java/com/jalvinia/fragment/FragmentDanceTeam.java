/*
 * Shows the user's dance team page: either a cover that invites the user to create or join a team,
 * or the team header, unread badge and a paged feed list. getMyTeam asks the server for the user's
 * team, and parseJson picks the layout, saves the team id and role, then calls getTeamDetail.
 * getTeamDetail fills the header through updateUI and rebuilds the list, and getLoadMore appends
 * later pages using the shared page counter. Local broadcasts restart the team load after a team
 * is created or updated, or a photo is uploaded. Clicks either act in place or start an activity
 * that carries the team_id extra.
 */
package com.jalvinia.fragment;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.ApplyListActivity;
import com.jalvinia.activity.CreateTeamActivity;
import com.jalvinia.activity.JoinTeamActivity;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.StudyDanceActivity;
import com.jalvinia.activity.TeamSettingActivity;
import com.jalvinia.activity.TeamSuceesActivity;
import com.jalvinia.activity.TeamUsersActivity;
import com.jalvinia.activity.WechatUserActivity;
import com.jalvinia.activity.danceteam.NewTeamPhotoActivity;
import com.jalvinia.activity.danceteam.NewTeamVideoActivity;
import com.jalvinia.activity.danceteam.QualificationSelectActivity;
import com.jalvinia.adapter.TeamAdapter;
import com.jalvinia.bean.FeedEntity;
import com.jalvinia.bean.TeamDetailData;
import com.jalvinia.bean.TeamPageBean;
import com.jalvinia.utils.CustomShareListener;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UIUtils;
import com.jalvinia.utils.XgoTimeUtils;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click listener for most header and cover views, and its own pull-to-refresh
 * and load-more listener for the feed list.
 */
public class FragmentDanceTeam extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener{
    @ViewInject(R.id.listview)
    XListView mListView;
    @ViewInject(R.id.fab_lay)
    LinearLayout fabLay;
    @ViewInject(R.id.dance_team_go)
    RelativeLayout dance_team_go;
    @ViewInject(R.id.dance_team_v)
    LinearLayout dance_team_v;
    @ViewInject(R.id.one_fab)
    TextView oneFab;
    @ViewInject(R.id.icon_shez)
    ImageView iconShezhi;
    @ViewInject(R.id.cover)
    LinearLayout cover;
    @ViewInject(R.id.wechat_manage)
    TextView wechatManage;
    @ViewInject(R.id.msg)
    ImageView msg;

    @ViewInject(R.id.msg_icon)
    TextView msgIcon;
    @ViewInject(R.id.two_fab)
    TextView twoFab;
    @ViewInject(R.id.appbar)
    RelativeLayout appBar;

    @ViewInject(R.id.join_btn)
    TextView joinBtn;
    @ViewInject(R.id.no_v)
    TextView noV;
    @ViewInject(R.id.yes_v)
    ImageView yesV;
    @ViewInject(R.id.create_btn)
    TextView createBtn;
    @ViewInject(R.id.create_dialog)
    RelativeLayout createDialog;
    @ViewInject(R.id.create_text)
    TextView createTx;
    @ViewInject(R.id.create_foot)
    TextView createFoot;
    @ViewInject(R.id.create_qrcode)
    ImageView createQr;
    @ViewInject(R.id.create_close)
    ImageView createClose;
    @ViewInject(R.id.share_wx)
    TextView shareWx;
    @ViewInject(R.id.head_photo)
    ImageView avatar;
    @ViewInject(R.id.team_name)
    TextView tName;
    @ViewInject(R.id.join_day)
    TextView joinDay;
    @ViewInject(R.id.sort)
    TextView sort;
    @ViewInject(R.id.comment_sort)
    TextView commentSort;
    @ViewInject(R.id.comment_sort_change)
    TextView commentSortChange;
    @ViewInject(R.id.play_sort)
    TextView playSort;
    @ViewInject(R.id.play_sort_change)
    TextView playSortChange;
    @ViewInject(R.id.sord_change)
    TextView sortChange;
    @ViewInject(R.id.re1)
    RelativeLayout nationalSort;
    @ViewInject(R.id.team_teach)
    TextView teamTeach;
    @ViewInject(R.id.team_cj)
    TextView teamCj;
    @ViewInject(R.id.team_no)
    TextView teamNo;
    @ViewInject(R.id.team_peo)
    TextView teamPeo;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.team_photo)
    TextView teamPhoto;
    @ViewInject(R.id.team_study)
    TextView teamStudy;
    @ViewInject(R.id.team_video)
    TextView teamVideo;
    @ViewInject(R.id.team_peo)
    TextView tUser;
    @ViewInject(R.id.team_study)
    TextView tStudy;
    @ViewInject(R.id.team_video)
    TextView tVideo;
    @ViewInject(R.id.team_photo)
    TextView tPhoto;
    /**
     * Next page index for getLoadMore; getTeamDetail sets it back to 1, and it rises only when a
     * page comes back with at least one item.
     */
    int page = 1;
    View view;
    View headerView;
    /**
     * Feed items across all loaded pages; getTeamDetail replaces the list and getLoadMore appends
     * to it.
     */
    List<FeedEntity> mFeedEntityList;
    TeamAdapter mTeamAdapter;
    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.fragment_dance,null);
        ViewUtils.inject(this,view);
        // The header has its own layout and is injected separately, so the @ViewInject fields
        // whose ids live in the header layout are bound from this second inject call.
        headerView =  View.inflate(mActivity,R.layout.fragmentdance_header,null);
        ViewUtils.inject(this,headerView);
        // The header is added here, before any adapter is set in getTeamDetail, which older
        // ListView versions require.
        mListView.addHeaderView(headerView);
        // Used by the team-number click handler to copy the team serial number.
        cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        return view;
    }
    @Override
    public void initData() {
        super.initData();
        // Enables pull-to-refresh, load-more and automatic load-more, and routes these events to
        // onRefresh and onLoadMore below.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(StringUtil.getTime());

        oneFab.setOnClickListener(this);
        twoFab.setOnClickListener(this);
        appBar.setOnClickListener(this);
        // Starts the whole load chain: getMyTeam, then parseJson, then getTeamDetail.
        getMyTeam();
    }
    @Override
    public void initListener() {
        super.initListener();
        createQr.setOnClickListener(this);
        shareWx.setOnClickListener(this);
        teamVideo.setOnClickListener(this);
        teamPeo.setOnClickListener(this);
        teamPhoto.setOnClickListener(this);
        teamStudy.setOnClickListener(this);
        joinBtn.setOnClickListener(this);
        createBtn.setOnClickListener(this);
        iconShezhi.setOnClickListener(this);
        wechatManage.setOnClickListener(this);
        createClose.setOnClickListener(this);
        msg.setOnClickListener(this);
        teamTeach.setOnClickListener(this);
        teamCj.setOnClickListener(this);
        avatar.setOnClickListener(this);
        nationalSort.setOnClickListener(this);
        dance_team_go.setOnClickListener(this);
        // Tapping the team number copies the team serial number to the clipboard and confirms it
        // with a toast.
        teamNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first detail response arrives there is no serial number, so the tap
                // does nothing.
                if (teamDetailData == null || teamDetailData.getData() == null) {
                    return;
                }
                cmb.setText(teamDetailData.getData().getTeam().getSn());
                StringUtil.showToast(mActivity,"已复制："+teamDetailData.getData().getTeam().getSn());
            }
        });
        dance_team_v.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull-down reloads the first page for the team id that parseJson saved.
        getTeamDetail(teamId);
    }
    @Override
    public void onLoadMore() {
        // Asks for the page after those already shown; page only advances when that request
        // returns items.
        getLoadMore(teamId,page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a group owner sees the message button; for other users the unread badge is also
        // hidden, so a badge left from an owner session does not stay on screen.
        if(StringUtil.isGroupOwner(mActivity)){
            msg.setVisibility(View.VISIBLE);
        }else{
            msg.setVisibility(View.GONE);
            msgIcon.setVisibility(View.GONE);
        }
    }
    /**
     * Loads the current user's team and passes the raw response to parseJson; on error it only
     * prints the stack trace, so the screen keeps its current state.
     */
    public void getMyTeam(){
        // Each request in this class sends the same cookie, built as "_uauth=" plus the stored
        // token, then ";" and the stored device value; a missing preference becomes an empty
        // string.
        OkHttpUtils
                .get()
                .addHeader(GlobalContanst.COOKIE, "_uauth="+PreUtils.getString(mActivity,"_uauth","")+";"+PreUtils.getString(mActivity,"device",""))
                .url(GlobalContanst.MY_TEAM)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String s) {
                        LogUtil.e("myTeam:" + s);
                        parseJson(s);
                    }
                });
    }
    /**
     * Loads the team header and the first feed page, then rebuilds the list adapter from scratch.
     */
    public void getTeamDetail(String id){
        LogUtil.e("getTeamDetail-URL:"+GlobalContanst.TEAM_DETIAL+"?id="+id);
        // Resetting page here keeps load-more in step with a list that starts again from its first
        // page.
        page =1;
        OkHttpUtils
                .get()
                .addHeader(GlobalContanst.COOKIE,"_uauth="+PreUtils.getString(mActivity,"_uauth","")+";"+PreUtils.getString(mActivity,"device",""))
                .url(GlobalContanst.TEAM_DETIAL+"?id="+id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // The refresh spinner is stopped on both success and error so it does not
                        // stay visible.
                        mListView.stopRefresh();
                        e.printStackTrace();
                    }
                    @Override
                    public void onResponse(String s) {
                        mListView.stopRefresh();
                        LogUtil.e("getTeamDetail:"+s);
                        try {
                            // Any parse or null failure from here on is caught by the general
                            // catch below and only printed; updateUI runs before the feed check,
                            // so the header is still filled when the feed is empty.
                            teamDetailData = gson.fromJson(s,TeamDetailData.class);
                            updateUI();

                            // With a non-empty feed a new list and a new adapter are created on
                            // each refresh; with an empty feed the adapter is removed, which
                            // leaves only the header.
                            if(teamDetailData.getData().getFeed().size()>0) {
                                List<FeedEntity> mData = teamDetailData.getData().getFeed();
                                mFeedEntityList = new ArrayList<FeedEntity>();
                                mFeedEntityList.clear();
                                mFeedEntityList.addAll(mData);
                                mTeamAdapter = new TeamAdapter(mActivity);
                                mListView.setAdapter(mTeamAdapter);
                                // The adapter also receives the team id and the team name
                                // currently shown in the header.
                                mTeamAdapter.updateDate(mFeedEntityList,teamId,tName.getText().toString());
                                mTeamAdapter.notifyDataSetChanged();
                            }else{
                                // With no adapter the list shows just the header view.
                                mListView.setAdapter(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Fetches one more feed page of 20 items, starting at index, and appends it to
     * mFeedEntityList.
     */
    public void getLoadMore(String teamId,int index){
        LogUtil.e("getloadMore-URL:" + GlobalContanst.TEAMDETIAL_PAGE +"?team_id="+teamId+"&pgstart="+index+"&pgoffset=20");
        OkHttpUtils
                .get()
                .addHeader(GlobalContanst.COOKIE,"_uauth="+PreUtils.getString(mActivity,"_uauth","")+";"+PreUtils.getString(mActivity,"device",""))
                .url(GlobalContanst.TEAMDETIAL_PAGE +"?team_id="+teamId+"&pgstart="+index+"&pgoffset=20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        mListView.stopLoadMore();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String s) {
                        LogUtil.e("getLoadMore:" + s);
                        // Stops the load-more indicator before parsing, so it also stops when
                        // parsing fails.
                        mListView.stopLoadMore();
                        try {
                            TeamPageBean mTeamPageBean = gson.fromJson(s,TeamPageBean.class);
                            // An empty page leaves page unchanged, so the next load-more asks for
                            // the same index again.
                            if(mTeamPageBean.getData().size()>0) {
                                List<FeedEntity> mData = mTeamPageBean.getData();
                                mFeedEntityList.addAll(mData);
                                mTeamAdapter.updateDate(mFeedEntityList,teamId,tName.getText().toString());
                                mTeamAdapter.notifyDataSetChanged();
                                // Example: after a refresh page is 1; a non-empty page 1 response
                                // makes it 2, and the next load-more sends pgstart=2.
                                page++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Chooses the screen from the my-team response: the code must be 0 and data.id must be present
     * to show the team view.
     */
    public void parseJson(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A non-zero code shows the cover and hides the header and list, but unlike the
            // null-id case it leaves the fab and settings icon as they are.
            if(jsonObject.getInt("code") == 0) {
                JSONObject j = jsonObject.getJSONObject("data");
                // A null id means the user has no team: the create/join cover is shown and every
                // team control is hidden.
                if (j.isNull("id")) {
                    appBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    iconShezhi.setVisibility(View.GONE);
                    cover.setVisibility(View.VISIBLE);
                    oneFab.setVisibility(View.GONE);
                    twoFab.setVisibility(View.GONE);
                }else {
                    // Both fab buttons are hidden even with a team; fabLay itself is made visible.
                    oneFab.setVisibility(View.GONE);
                    twoFab.setVisibility(View.GONE);
                    fabLay.setVisibility(View.VISIBLE);
                    appBar.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    cover.setVisibility(View.GONE);
                    iconShezhi.setVisibility(View.VISIBLE);
                    // teamId is kept in this field, on the application object and in preferences
                    // under "team_id", so other screens and later requests read the same value.
                    teamId = j.getString("id");
                    String team_name = j.getString("name");
                    // The preference key is spelled "team_nmae"; any reader has to use that exact
                    // key.
                    PreUtils.setString(mActivity,"team_nmae",team_name);
                    application.TEAM_ID = teamId;
                    roleId = j.getInt("role_id");
                    PreUtils.setString(mActivity, "team_id", teamId);
                    PreUtils.setInt(mActivity, "role_id", roleId);
                    // The role saved just above decides owner or member: owners see the message
                    // button and the leader tutorial, others see the member tutorial. one_fab
                    // opens the URL stored in teachUrl.
                    if (StringUtil.isGroupOwner(mActivity)) {
                        //是否是队长
                        wechatManage.setVisibility(View.GONE);
                        msg.setVisibility(View.VISIBLE);
                        oneFab.setText("队长\n教程");
                        teachUrl = GlobalContanst.LEADER_MSG;
                    } else {
                        wechatManage.setVisibility(View.GONE);
                        msg.setVisibility(View.GONE);
                        oneFab.setText("队员\n教程");
                        teachUrl = GlobalContanst.USER_MSG;
                    }

                    // getTeamDetail is asynchronous, so the code below runs before the detail
                    // response arrives.
                    getTeamDetail(teamId);
                    // A team just created shows its success panel once it has loaded.
                    if (createsuccess) {
                        showCreateSuccessDialog();
                    }
                }

            }else{
                // Server error path: the team views are hidden and the cover is shown.
                appBar.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                cover.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    TeamDetailData teamDetailData;
    /**
     * Fills the header from the team entity in teamDetailData; the caller must have parsed a
     * non-null response first.
     */
    public void updateUI(){
        TeamDetailData.TeamData.TeamEntity team = teamDetailData.getData().getTeam();
        Glide.with(mActivity).load(team.getPortrait()).asBitmap().placeholder(R.mipmap.team_default).into(avatar);
        tName.setText(team.getName());
        title.setText(team.getName());
        sort.setText(team.getSort());
        // The auth flag is also saved under "is_auth"; only the exact string "1" shows the
        // verified icon, and any other value, including null, shows the unverified label.
        is_auth = team.getIs_auth();
        PreUtils.setString(mActivity,"is_auth",is_auth);
        if("1".equals(is_auth)){
            noV.setVisibility(View.GONE);
            yesV.setVisibility(View.VISIBLE);
        }else{
            noV.setVisibility(View.VISIBLE);
            yesV.setVisibility(View.GONE);
        }
        // The rank change may carry a "万" suffix, which is removed before parsing. Example: "1.2万"
        // parses to 1.2, which is above 0, so the text is "↑1.2万". "0" or "-3" takes the down
        // branch with green text. A value that does not parse throws, and the caller's catch
        // handles it.
        if(Double.parseDouble(team.getSort_change().replace("万",""))>0) {
            sortChange.setText("↑"+ team.getSort_change());
        }else{
            sortChange.setText("↓"+ team.getSort_change());
            sortChange.setTextColor(Color.parseColor("#259b24"));
        }
        // Play and comment changes always get an up arrow, whatever their sign.
        playSort.setText(team.getPlay_count());
        playSortChange.setText("↑" + team.getPlay_count_change());
        commentSort.setText(team.getComment_count());
        commentSortChange.setText("↑" + team.getComment_count_change());
        teamNo.setText("舞队编号" + team.sn);
        String jiaru = "已加入"+team.getJoin_days()+"天";
        joinDay.setText(jiaru);

        // The unread badge is only shown here and never hidden; it is hidden when the message
        // button is tapped or in onResume for non-owners.
        if(StringUtil.isGroupOwner(mActivity) && teamDetailData.getData().getUnread()>0){
            //是否是队长
            msgIcon.setVisibility(View.VISIBLE);
        }
        // Each tab shows its label with the count in brackets, for example a video count of 12
        // gives "视频(12)".
        tVideo.setText("视频"+"("+team.getVideo_count()+")");
        tStudy.setText("学舞"+"("+team.getInstruct_count()+")");
        tPhoto.setText("相册"+"("+team.getPhoto_count()+")");
        tUser.setText("成员"+"("+team.getUser_count()+")");
    }
    /**
     * Local broadcast manager and receiver for team events; they are registered in
     * onActivityCreated and unregistered in onDestroy.
     */
    private LocalBroadcastManager updateInfoReciver;
    BroadcastReceiver updateReciver;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateInfoReciver = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_TEAM");
        intentFilter.addAction(GlobalContanst.UPDATE_MY_PROFILE);
        intentFilter.addAction("CREATE_TEAM_SUCCESSFUL");
        intentFilter.addAction("UPLOAD_PHOTO_SUCCESS");
        updateReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A team or profile update reloads the whole chain from getMyTeam, which can
                // switch between the cover and the team view.
                if("UPDATE_TEAM".equals(action) || GlobalContanst.UPDATE_MY_PROFILE.equals(action)){
                    getMyTeam();
                }else if("CREATE_TEAM_SUCCESSFUL".equals(action)){
                    UIUtils.showToast("正在加载舞队信息，请勿关闭页面");
                    createsuccess = true;
                    // getStringExtra returns null when an extra is absent, which replaces the
                    // default logo image value.
                    wxQrcode = intent.getStringExtra("wx_qrcode");
                    headDesc = intent.getStringExtra("head_desc");
                    footDesc = intent.getStringExtra("foot_desc");
                    visiView = intent.getBooleanExtra("visiView",false);
                    getMyTeam();
                } else if("UPLOAD_PHOTO_SUCCESS".equals(action)){
                  // With no team id yet, the team has to be found first; otherwise a detail
                  // refresh is enough to show the new photo count.
                  if(TextUtils.isEmpty(teamId))
                    getMyTeam();
                    else{
                      onRefresh();
                  }

                }
            }
        };
        // The receiver is registered with a LocalBroadcastManager, so it only gets broadcasts sent
        // through that manager inside this app.
        updateInfoReciver.registerReceiver(updateReciver,intentFilter);
}
    /**
     * Set by the creation broadcast and cleared by showCreateSuccessDialog, so the panel opens
     * once for each created team.
     */
    boolean createsuccess = false;
    /**
     * Image shared by the share_wx button and shown as the QR code in the success panel.
     */
    String wxQrcode = GlobalContanst.LOGO_IMAGE;
    String footDesc,headDesc;
    /**
     * Shows the in-layout success panel after a team is created, using the values that the
     * broadcast stored.
     */
    public void showCreateSuccessDialog(){
        // When visiView is false, the footer, QR image and share button are hidden, and only the
        // head text is shown.
        if(!visiView){
            createFoot.setVisibility(View.GONE);
            createQr.setVisibility(View.GONE);
            shareWx.setVisibility(View.GONE);
        }else{
            createFoot.setVisibility(View.VISIBLE);
            createQr.setVisibility(View.VISIBLE);
            shareWx.setVisibility(View.VISIBLE);
            createFoot.setText(footDesc);
            Glide.with(mActivity).load(wxQrcode)
                    .placeholder(R.mipmap.team_default)
                    .into(createQr);
        }
        createTx.setText(headDesc);
        // The flag is cleared here, so later reloads from getMyTeam do not open the panel again.
        createsuccess = false;
        createDialog.setVisibility(View.VISIBLE);
    }
    ClipboardManager cmb;
    int roleId;
    String teamId;
    private String is_auth;
    boolean visiView;
    /**
     * Cases that act in place set yes to false; cases that build an intent leave it true, and the
     * intent is started at the end with the team_id extra.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null ;
        int code=0;
        // Because of break statements, yes only matters for cases that might also set an intent.
        boolean yes = true;
        switch (view.getId()){
            case R.id.appbar:
                yes = false;
                // clickNum counts header taps with no time limit, so every second tap reloads the
                // team. Example: tap 1 gives 1, tap 2 gives 2, which reloads and sets the count
                // back to 0.
                clickNum++;
                if(clickNum == 2){
                    getMyTeam();
                    clickNum = 0;
                }
                break;
            // The avatar and the settings icon open the same team dialog; its share callback
            // fetches invite text and shares it.
            case R.id.head_photo:
            case R.id.icon_shez:
                DanceTeamDialogFragment fragmentDialog = new DanceTeamDialogFragment(new DanceTeamDialogFragment.ShareCallback() {
                    @Override
                    public void share() {
                        getInviteText();
                    }
                },teamId);
                fragmentDialog.show(getFragmentManager(),"");
                break;
            case R.id.dance_team_go:
                intent = new Intent(mActivity, TeamSettingActivity.class);
                break;
            case R.id.create_btn:
                // Creating or joining a team needs a stored auth token; without one the login
                // screen opens and the click ends here.
                if(StringUtil.isNull(PreUtils.getString(mActivity, "_uauth", ""))){
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                    return;
                }
                intent = new Intent(mActivity, CreateTeamActivity.class);
                break;
            case R.id.two_fab:
                yes = false;
                getInviteText();
                break;
            case R.id.one_fab:
                yes = false;
                // Opens the role tutorial URL that parseJson chose; before parseJson has run with
                // a team, teachUrl is still null.
                BasePromote.goWebView(mActivity,teachUrl,"舞队使用教程","快来围观吧~",true);
                break;
            case R.id.join_btn:
                if(StringUtil.isNull(PreUtils.getString(mActivity, "_uauth", ""))){
                    StringUtil.startActivity(mActivity, LoginActivity.class);
                    return;
                }
                intent =new Intent(mActivity, JoinTeamActivity.class);
                break;
            case R.id.share_wx:
                yes = false;
                // Shares the QR image through the Umeng share panel, limited to the WEIXIN
                // platform; a new listener is created for each share.
                mShareListener = new CustomShareListener(mActivity);
                UMImage umImage = new UMImage(mActivity,wxQrcode);
                new ShareAction(mActivity)
                        .withMedia(umImage)
                        .setDisplayList( SHARE_MEDIA.WEIXIN)
                        .setCallback(mShareListener).open();
                break;
            case R.id.team_teach:
                yes = false;
                BasePromote.goWebView(mActivity, GlobalContanst.TEAM_TECH_ADDRESS, GlobalContanst.LOGO_IMAGE, "99广场舞舞队创建教程", false);
                break;
            // Closes the creation success panel; it only hides the panel.
            case R.id.create_close:
                yes = false;
                createDialog.setVisibility(View.GONE);
                break;
            case R.id.msg:
                // Opening the applications list clears the unread badge at once.
                msgIcon.setVisibility(View.GONE);
                intent = new Intent(mActivity, ApplyListActivity.class);
                break;
            case R.id.wechat_manage:
                intent = new Intent(mActivity, WechatUserActivity.class);
                break;
            case R.id.team_cj:
                intent = new Intent(mActivity, TeamSuceesActivity.class);
                // The results screen gets the date from XgoTimeUtils.beforeDay(), and the tap is
                // logged as the "team_result" analytics event.
                intent.putExtra("date",XgoTimeUtils.beforeDay());
                //友盟
                MobclickAgent.onEvent(mActivity,"team_result");
                break;
            case R.id.re1:
                yes = false;
                // Opens the national ranking web page for this team with the same date value that
                // the results screen gets.
                BasePromote.goWebView(mActivity,"http://user.dance-team.example/v2/www/team/rank/list?team_id="+teamId+"&date="+XgoTimeUtils.beforeDay(),"99广场舞全国舞队影响力排名","快来围观吧~",true);
                break;
            case R.id.team_video:
                intent = new Intent(mActivity, NewTeamVideoActivity.class);
                intent.putExtra("team_name",tName.getText().toString());
                break;
            case R.id.team_study:
                intent = new Intent(mActivity, StudyDanceActivity.class);
                break;
            case R.id.team_peo:
                intent = new Intent(mActivity, TeamUsersActivity.class);
                break;
            case R.id.team_photo:
                intent = new Intent(mActivity, NewTeamPhotoActivity.class);
                intent.putExtra("team_name",tName.getText().toString());
                break;
            // Only a group owner can open the qualification screen. It is started here directly,
            // so it gets no team_id extra and no request code.
            case R.id.dance_team_v:
                if(StringUtil.isGroupOwner(mActivity)){
                    Intent intent1 = new Intent(mActivity, QualificationSelectActivity.class);
                    startActivity(intent1);
                }else{
                    UIUtils.showToast(getContext(),"只有管理员才能进行此操作");
                }
        }
        // Every started intent gets the current team_id and request code 0.
        if(intent != null && yes){
            intent.putExtra("team_id",teamId);
            startActivityForResult(intent,code);
        }
    }
    String teachUrl;
    UMShareListener mShareListener;
    String sharetitle,content,image,url;
    /**
     * Header tap counter used by the appbar case in onClick.
     */
    int clickNum;
    /**
     * Fetches the invite title, description, thumbnail and link for the team, then shares them as
     * a web page.
     */
    public void getInviteText() {
        OkHttpUtils
                .get()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" +PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
                .url(GlobalContanst.TEMA_INVITE_SHARE + "?team_id=" + teamId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onResponse(String s) {
                        try {
                            // All four fields are required; if any is missing a JSONException is
                            // thrown and caught, so nothing is shared.
                            JSONObject data = new JSONObject(s).getJSONObject("data");
                            sharetitle = data.getString("title");
                            content = data.getString("content");
                            image = data.getString("img");
                            url = data.getString("url");
                            mShareListener = new CustomShareListener(mActivity);
                            UMWeb web = new UMWeb(url);
                            web.setTitle(sharetitle);//标题
                            web.setDescription(content);//描述
                            web.setThumb(new UMImage(mActivity,image));  //缩略图

                            // share() sends directly to the WEIXIN platform without the share
                            // panel, unlike the open() call used for the QR image.
                            new ShareAction(mActivity).withMedia(web)
                                    .setPlatform(SHARE_MEDIA.WEIXIN)
                                    .setCallback(mShareListener)
                                    .share();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onActivityCreated never ran, so no receiver was
        // registered.
        if (updateReciver != null) {
            updateInfoReciver.unregisterReceiver(updateReciver);
        }
    }
}
