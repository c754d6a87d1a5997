/*
 * Shows one dance team's profile, rank and counts in a list header, with the team's feed below
 * that grows page by page, and lets a user with no team ask to join. goTeamDetailUserActivity
 * picks the intent action and join flag, and initData reads them back, or reads the id from a
 * launching URI, before asking for the team detail. The detail response fills the header through
 * updateUI and seeds mFeedEntityList. getLoadMore appends later pages to that same list, and the
 * shared page counter sets which page comes next. Clicks on the counters open team sub-screens,
 * each given team_id as a String.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.danceteam.NewTeamPhotoActivity;
import com.jalvinia.activity.danceteam.NewTeamVideoActivity;
import com.jalvinia.adapter.TeamAdapter;
import com.jalvinia.bean.FeedEntity;
import com.jalvinia.bean.TeamDetailData;
import com.jalvinia.bean.TeamPageBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.XgoTimeUtils;
import com.jalvinia.weight.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamDetailUserActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * The fields below are bound by ViewUtils.inject, either from the activity layout or from the
     * list header view that is inflated in initView.
     */
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.head_photo)
    ImageView avatar;
    @ViewInject(R.id.msg)
    ImageView backIcon;

    @ViewInject(R.id.team_name)
    TextView tName;
    @ViewInject(R.id.sort)
    TextView sort;
    @ViewInject(R.id.team_peo)
    TextView tUser;
    @ViewInject(R.id.team_video)
    TextView tVideo;
    @ViewInject(R.id.team_study)
    TextView tStudy;
    @ViewInject(R.id.team_photo)
    TextView tPhoto;
    /**
     * This binds the same header view as tUser. Click listeners are attached through this field,
     * while updateUI writes the label through tUser; the next three pairs work the same way.
     */
    @ViewInject(R.id.team_peo)
    TextView teamPeo;
    @ViewInject(R.id.team_video)
    TextView teamVideo;
    @ViewInject(R.id.team_study)
    TextView teamStudy;
    @ViewInject(R.id.team_photo)
    TextView teamPhoto;
    @ViewInject(R.id.join_btn)
    TextView joinBtn;

    TeamDetailData teamDetailData;
    @ViewInject(R.id.cover)
    LinearLayout cover;
    @ViewInject(R.id.dance_team_v)
    LinearLayout dance_team_v;
    @ViewInject(R.id.play_sort)
    TextView playSort;
    @ViewInject(R.id.comment_sort)
    TextView commentSort;
    @ViewInject(R.id.play_sort_change)
    TextView playSortChange;
    @ViewInject(R.id.comment_sort_change)
    TextView commentSortChange;

    @ViewInject(R.id.listview)
    XListView mListView;
    @ViewInject(R.id.create_btn)
    TextView createBtn;
    @ViewInject(R.id.join)
    TextView join;
    @ViewInject(R.id.join_day)
    TextView joinDay;
    @ViewInject(R.id.team_no)
    TextView teamNo;

    /**
     * The launcher decides two things: whether the join row is offered, through the intent action,
     * and whether it starts in the already-applied state. The team id is always put as a String
     * extra.
     */
    public static void goTeamDetailUserActivity(Context context, String s, String apply_active) {
        boolean isApply = false;
        if ("true".equals(apply_active)) {
            isApply = true;
        } else {
            isApply = false;
        }
        Intent mIntent = new Intent(context, TeamDetailUserActivity.class);
        mIntent.putExtra("team_id", s);
        // A non-empty stored team_id means the current user is already in a team. In that case
        // HIDE_JOIN is used, and initData leaves the join row hidden.
        String value = PreUtils.getString(context, "team_id", "");
        if (TextUtils.isEmpty(value)) {

            mIntent.setAction("SHOW_JOIN");
            // Only the exact string "true" counts as active; null or any other value gives false.
            mIntent.putExtra("apply_active", isApply);
        } else {
            mIntent.setAction("HIDE_JOIN");
            mIntent.putExtra("apply_active", true);
        }
        context.startActivity(mIntent);
    }

    @ViewInject(R.id.sord_change)
    TextView sortChange;
    @ViewInject(R.id.team_cj)
    TextView teamCj;
    @ViewInject(R.id.appbar)
    RelativeLayout appBar;
    View view;
    View headerView;
    int teamId;
    @ViewInject(R.id.icon_shez)
    ImageView iconShezhi;
    /**
     * This binds the same view as iconShezhi, so both fields are hidden together in initListener.
     */
    @ViewInject(R.id.icon_shez)
    ImageView iconSZ;
    /**
     * The next feed page to ask for. It starts at 1 because the detail request already returns the
     * first feed items, and getLoadMore advances it only after a non-empty page.
     */
    int page = 1;

    @ViewInject(R.id.yes_v)
    ImageView yesV;
    @ViewInject(R.id.no_v)
    TextView noV;
    @ViewInject(R.id.join_lay)
    LinearLayout joinLay;
    @ViewInject(R.id.join_tx)
    EditText joinTx;

    @Override
    public void processClick(View v) {
        // Only the four counter cases build an intent; the team_id extra is added once after the
        // switch. The join case and the default case leave this null, so nothing is started for
        // them.
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.team_video:
                mIntent = new Intent(this, NewTeamVideoActivity.class);
                mIntent.putExtra("team_name", tName.getText().toString());
                break;
            case R.id.team_peo:
                mIntent = new Intent(this, TeamUsersActivity.class);
                break;
            case R.id.team_study:
                mIntent = new Intent(this, StudyDanceActivity.class);
                break;
            case R.id.team_photo:
                mIntent = new Intent(this, NewTeamPhotoActivity.class);
                mIntent.putExtra("team_name", tName.getText().toString());
                break;
            case R.id.join:
                //通过token判断是否登录
                String token = PreUtils.getString(this,"_uauth","");
                // With no stored _uauth token the user is sent to log in, and application.loginTag
                // is set first. No join request is made in that case.
                if(StringUtil.isNull(token)){
                    application.loginTag = true;
                    StringUtil.startActivity(TeamDetailUserActivity.this,LoginActivity.class);
                }else{
                    joinTeam(joinTx.getText().toString());
                }

                break;
            default:
                break;
        }
        if (mIntent != null) {
            mIntent.putExtra("team_id", String.valueOf(teamId));
            startActivity(mIntent);
        }
    }

    private void joinTeam(String content) {
        // An empty remark is replaced by a fixed default text, so the request always carries a
        // remark.
        if(StringUtil.isNull(content)){
            content = "申请加入";
        }
        // The remark is URI-encoded because it goes into the query string. The cookie joins the
        // stored _uauth token and device value, the same header every request in this class sends.
        OkHttpUtils.get().url(GlobalContanst.TEAM_APPLYJOIN+"?team_id="+teamId+"&remark="+Uri.encode(content)).addHeader(GlobalContanst.COOKIE,
                "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s) {
                LogUtil.e("joinTeam:"+s);
                try {
                    JSONObject json = new JSONObject(s);
                    StringUtil.showToast(TeamDetailUserActivity.this,json.getString("msg"));
                    int code = json.getInt("code");
                    // Code 0 means the application was accepted, so the button is frozen in the
                    // same applied look that initData uses. Any other code only shows the server's
                    // msg.
                    if(code == 0){
                        join.setEnabled(false);
                        join.setText("已申请");
                        join.setTextColor(Color.parseColor("#FFFFFF"));
                        join.setBackgroundColor(Color.parseColor("#666666"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_dance);
        ViewUtils.inject(this);
        // The header is injected on its own so its fields, such as the counters and the join row,
        // can be found. It has to be added before initData sets the adapter.
        headerView = View.inflate(this, R.layout.fragmentdance_header, null);
        ViewUtils.inject(this, headerView);
        mListView.addHeaderView(headerView);

    }

    @Override
    public void initListener() {
        mListView.setVisibility(View.VISIBLE);
        iconShezhi.setVisibility(View.GONE);
        iconSZ.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        appBar.setVisibility(View.VISIBLE);
        cover.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setImageResource(R.mipmap.fanhui_white);
        backIcon.setOnClickListener(this);
        teamVideo.setOnClickListener(this);
        teamPeo.setOnClickListener(this);
        teamPhoto.setOnClickListener(this);
        teamStudy.setOnClickListener(this);
        joinBtn.setOnClickListener(this);
        createBtn.setOnClickListener(this);
        join.setOnClickListener(this);
        teamCj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(TeamDetailUserActivity.this, TeamSuceesActivity.class);
                mIntent.putExtra("date", XgoTimeUtils.beforeDay());
                mIntent.putExtra("team_id", String.valueOf(teamId));
                startActivity(mIntent);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back icon's listener set above with this is replaced here, so tapping it just
        // finishes the activity.
        mListView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void initData() {
        //通过url启动
        Uri uri = getIntent().getData();
        if (uri == null) {
            // goTeamDetailUserActivity stores team_id as a String, so getIntExtra returns the
            // default 0 and the String path is used. For example, an extra of "42" gives 0 here
            // and then 42 from parseInt.
            teamId = getIntent().getIntExtra("team_id", 0);
            if (teamId == 0) {
                String teamIdStr = getIntent().getStringExtra("team_id");
                teamId = Integer.parseInt(teamIdStr);
            }
            // The join row is shown only for SHOW_JOIN. The apply_active default of true means a
            // missing extra shows the disabled applied button, with no remark box.
            if (getIntent().getAction().equals("SHOW_JOIN")) {
                joinLay.setVisibility(View.VISIBLE);
                applyActive = getIntent().getBooleanExtra("apply_active",true);
                if(applyActive){
                    join.setText("已申请");
                    joinTx.setVisibility(View.GONE);
                    join.setEnabled(false);
                    join.setTextColor(Color.parseColor("#FFFFFF"));
                    join.setBackgroundColor(Color.parseColor("#666666"));
                }
            }
        } else {
            // A URI launch supplies the id as the "id" query parameter; that path never shows the
            // join row.
            teamId = Integer.parseInt(uri.getQueryParameter("id"));
        }

        // Pull-to-refresh is off and only load-more is on, so onLoadMore is the only listener
        // callback the list view is set up to trigger.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(StringUtil.getTime());
        mTeamAdapter = new TeamAdapter(this);
        mListView.setAdapter(mTeamAdapter);
        getTeamDetail(String.valueOf(teamId));
    }

    /**
     * The one list that backs the adapter: detail and load-more responses both append to it, and
     * onRefresh clears it.
     */
    List<FeedEntity> mFeedEntityList = new ArrayList<>();
    TeamAdapter mTeamAdapter;

    @Override
    public void onRefresh() {
        // The list is cleared first, so the re-fetched first page replaces the old items instead
        // of being added to them.
        mFeedEntityList.clear();
        getTeamDetail(String.valueOf(teamId));
    }

    @Override
    public void onLoadMore() {
        getLoadMore(String.valueOf(teamId), page);
    }

    public void getTeamDetail(String Id) {

        LogUtil.e("getTeamDetail-URL:" + GlobalContanst.TEAM_DETIAL + "?id=" + Id);
        OkHttpUtils.get().addHeader(GlobalContanst.COOKIE,
                "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .url(GlobalContanst.TEAM_DETIAL + "?id=" + Id).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request closes the screen, since nothing can be shown without the team
                // detail.
                TeamDetailUserActivity.this.finish();
                StringUtil.showToast(TeamDetailUserActivity.this, "访问舞队失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s) {
                LogUtil.e("getTeamDetail:" + s);
                try {
                    // Any parse failure, or a null team or feed inside the data, throws and is
                    // caught below. The activity then closes with a toast.
                    teamDetailData = gson.fromJson(s, TeamDetailData.class);
                    updateUI(teamDetailData);
                    if (teamDetailData.getData().getFeed().size() > 0) {
                        List<FeedEntity> mFeedEntities = teamDetailData.getData().getFeed();
                        mFeedEntityList.addAll(mFeedEntities);
                        mTeamAdapter.updateDate(mFeedEntityList, Id, tName.getText().toString());
                        mTeamAdapter.notifyDataSetChanged();
                    } else {
                        // With no feed items the adapter is removed, so the list view keeps only
                        // its header.
                        mListView.setAdapter(null);
                    }
                } catch (Exception e) {
                    TeamDetailUserActivity.this.finish();
                    StringUtil.showToast(TeamDetailUserActivity.this,"舞队资料不完善。");
                    e.printStackTrace();
                }
            }
        });
    }

    public void getLoadMore(String Id, int pgstart) {
        OkHttpUtils.get().addHeader(GlobalContanst.COOKIE,
                "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .url(GlobalContanst.TEAMDETIAL_PAGE + "?team_id=" + Id + "&pgstart=" + pgstart + "&pgoffset=20").build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                mListView.stopLoadMore();
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s) {
                LogUtil.e("getLoadMore:" + s);
                // Loading is stopped before parsing, so the footer resets even when the body
                // cannot be parsed.
                mListView.stopLoadMore();
                try {
                    TeamPageBean teamPageBean = gson.fromJson(s,TeamPageBean.class);
                    if (teamPageBean.getData().size() > 0) {
                        List<FeedEntity> mFeedEntities = teamPageBean.getData();
                        mFeedEntityList.addAll(mFeedEntities);
                        mTeamAdapter.updateDate(mFeedEntityList,Id, tName.getText().toString());
                        mTeamAdapter.notifyDataSetChanged();
                        page++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Set from the intent in initData; true means the join request was already sent.
     */
    boolean applyActive = true;

    public void updateUI(TeamDetailData teamDetailData) {
        TeamDetailData.TeamData.TeamEntity teamEntity = teamDetailData.getData().getTeam();
        Glide.with(this).load(teamEntity.getPortrait()).asBitmap().placeholder(R.mipmap.team_default).into(avatar);
        tName.setText(teamEntity.getName());
        title.setText(teamEntity.getName());
        sort.setText(teamEntity.getSort());
        String is_auth = teamEntity.getIs_auth();
        // Only the string "1" shows the verified icon; any other value, null included, shows the
        // unverified label.
        if ("1".equals(is_auth)) {
            noV.setVisibility(View.GONE);
            yesV.setVisibility(View.VISIBLE);
        } else {
            noV.setVisibility(View.VISIBLE);
            yesV.setVisibility(View.GONE);
        }
        // The rank change may carry the 万 suffix, which is removed before parsing. For example
        // "1.2万" parses to 1.2 and shows "↑1.2万". A value of 0 or below gets a down arrow and a
        // green text colour.
        if (Double.parseDouble(teamEntity.getSort_change().replace("万", "")) > 0) {
            sortChange.setText("↑" + teamEntity.getSort_change());
        } else {
            sortChange.setText("↓" + teamEntity.getSort_change());
            sortChange.setTextColor(Color.parseColor("#259b24"));
        }

        playSort.setText(teamEntity.getPlay_count());
        // Play and comment changes always get an up arrow, whatever their sign.
        playSortChange.setText("↑" + teamEntity.getPlay_count_change());

        commentSort.setText(teamEntity.getComment_count());
        commentSortChange.setText("↑" + teamEntity.getComment_count_change());

        teamNo.setText("舞队编号" + teamEntity.sn);
        String joinTime = "已加入" + teamEntity.getJoin_days() + "天";
        joinDay.setText(joinTime);

        tVideo.setText("视频(" + teamEntity.getVideo_count() + ")");
        tStudy.setText("学舞(" + teamEntity.getInstruct_count() + ")");

        tPhoto.setText("相册(" + teamEntity.getPhoto_count() + ")");

        tUser.setText("成员(" + teamEntity.getUser_count() + ")");
    }

    @Override
    public boolean afterBackClick() {
        // When this screen is the task root, for example after a URL launch, the welcome screen is
        // opened so that going back does not leave the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }
        // Always returns false.
        return false;
    }

    @Override
    public void onBackPressed() {
        // For a root task this finishes the screen and starts the welcome screen; otherwise back
        // works as usual.
        if (isTaskRoot()) {
            finish();
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }
}
