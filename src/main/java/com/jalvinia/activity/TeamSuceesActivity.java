/*
 * Shows a dance team's achievement report for one date. It reads the team id and date from the
 * launching intent and fetches the report with the stored auth cookie. It then fills the header,
 * the activity and influence scores, the national and provincial ranks, the visitor count and a
 * grid of member avatars. The network callback stores the parsed bean in teamSCSbean, and updateUI
 * reads from it and from date, so updateUI only makes sense after a successful parse. The share,
 * ranking, back and visitor buttons lead to a screen capture, a web ranking page, closing, and the
 * visitor list.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.TeamSCSbean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.ScreenUtil;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import org.json.JSONException;

public class TeamSuceesActivity extends BaseActivity {

    /**
     * Parsed response, assigned in onResponse just before updateUI reads it; it stays null until a
     * request succeeds.
     */
    TeamSCSbean teamSCSbean;
    @ViewInject(R.id.btn_share)
    TextView btnShare;
    @ViewInject(R.id.back)
    ImageView mBack;
    @ViewInject(R.id.touxiang)
    ImageView avatar;
    @ViewInject(R.id.wuduiming)
    TextView teamName;
    @ViewInject(R.id.erweima)
    ImageView erweima;
    @ViewInject(R.id.gengxinshijian)
    TextView updTime;
    @ViewInject(R.id.chaoyue)
    TextView upSort;
    @ViewInject(R.id.shangchuanliang)
    TextView updNum;
    @ViewInject(R.id.bofangliang)
    TextView playNum;
    @ViewInject(R.id.dianzanliang)
    TextView vgoodNum;
    @ViewInject(R.id.huoyuedu)
    TextView active;
    @ViewInject(R.id.hypaiming)
    TextView acticeSort;
    @ViewInject(R.id.yingxiangli)
    TextView affect;
    @ViewInject(R.id.yxlpaiming)
    TextView affectSort;
    @ViewInject(R.id.member)
    GridView member;
    @ViewInject(R.id.guests)
    TextView guest;
    @ViewInject(R.id.btn_phb)
    TextView btnPhb;
    @ViewInject(R.id.hypropm)
    TextView hyproPm;
    @ViewInject(R.id.yxlpropaiming)
    TextView yxlproPm;

    /**
     * The data section of teamSCSbean, cached by updateUI. mMemberEntities is its member list and
     * is the only data source MemberAdapter reads.
     */
    TeamSCSbean.TeamSucEntity mTeamSucEntity;
    List<TeamSCSbean.TeamSucEntity.MemberEntity> mMemberEntities;
    @ViewInject(R.id.fangke)
    LinearLayout fangke;
    /**
     * date and teamId come straight from the intent extras. They are reused in the report request,
     * the ranking link and the visitor screen, so all three describe the same team and period.
     */
    String date;
    String teamId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_team_sucees);
        // Injection must follow setContentView, because the annotated views are looked up in the
        // inflated layout; before this call those fields are null.
        ViewUtils.inject(this);
    }


    @Override
    protected void initListener() {
        btnShare.setOnClickListener(this);
        btnPhb.setOnClickListener(this);
        mBack.setOnClickListener(this);
        fangke.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // Either extra is null if the caller omits it. The values are concatenated as they are, so
        // the query would then carry the text "null".
        date = getIntent().getStringExtra("date");
        teamId = getIntent().getStringExtra("team_id");
        LogUtil.e("成就:" + GlobalContanst.TEAM_SUCCESS + "?team_id=" + teamId + "&date=" + date);
        OkHttpUtils
                .get()
                .url(GlobalContanst.TEAM_SUCCESS + "?team_id=" + teamId + "&date=" + date)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {

                        LogUtil.e("TEAM_SUCCESS:" + response);
                        try {
                            teamSCSbean = gson.fromJson(response, TeamSCSbean.class);
                            // A non-zero code is ignored silently, so the screen keeps its layout
                            // defaults.
                            if (teamSCSbean.getCode() == 0) {
                                // updateUI dereferences both the active and the effect sections.
                                // If either is missing, the report is treated as not ready: a
                                // toast is shown and the screen closes rather than showing partial
                                // data.
                                if (teamSCSbean.getData().getActive() != null && teamSCSbean.getData().getEffect() != null) {
                                    updateUI();
                                } else {
                                    StringUtil.showToast(TeamSuceesActivity.this, "正在统计中，请隔日查看");
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    public void updateUI() {
        guest.setText("" + teamSCSbean.getData().getVisitor());
        mTeamSucEntity = teamSCSbean.getData();
        teamName.setText(mTeamSucEntity.getBase().getTitle());
        Glide.with(this)
                .load(mTeamSucEntity.getBase().getPortrait())
                .asBitmap()
                .placeholder(R.mipmap.team_default)
                .into(avatar);
        Glide.with(this)
                .load(mTeamSucEntity.getQrcode())
                .placeholder(R.mipmap.team_default)
                .into(erweima)
        ;
        updTime.setText(date);
        upSort.setText(mTeamSucEntity.getActive().getActive_text());
        // Each counter label is a heading, a newline, then the number, so it shows on two lines.
        playNum.setText("播放量\n" + mTeamSucEntity.getActive().play_count);
        vgoodNum.setText("点赞/评论\n" + mTeamSucEntity.getActive().like_count);
        updNum.setText("上传视频\n" + mTeamSucEntity.getActive().video_count);
        active.setText("" + mTeamSucEntity.getActive().getStandard_score());
        acticeSort.setText("全国排名" + mTeamSucEntity.getActive().getRank() + "名");
        affect.setText("" + mTeamSucEntity.getEffect().getStandard_score());
        affectSort.setText("全国排名" + mTeamSucEntity.getEffect().getRank() + "名");
        // The provincial rows appear only when the active section names a province. The influence
        // row uses the effect section's province without its own check, and both rows are hidden
        // together otherwise.
        if (!StringUtil.isNull(mTeamSucEntity.getActive().getProvince())) {
            hyproPm.setText(mTeamSucEntity.getActive().getProvince() + "排名" + mTeamSucEntity.getActive().getProvince_rank() + "名");
            yxlproPm.setText(mTeamSucEntity.getEffect().getProvince() + "排名" + mTeamSucEntity.getEffect().getProvince_rank() + "名");
        } else {
            hyproPm.setVisibility(View.GONE);
            yxlproPm.setVisibility(View.GONE);
        }

        // The adapter reads mMemberEntities on every call, so it must be assigned before
        // setAdapter.
        mMemberEntities = mTeamSucEntity.getMember();
        member.setAdapter(new MemberAdapter());
    }


    /**
     * Builds one avatar cell per member. A new cell is inflated on every call instead of reusing
     * convertView, and an empty face URL skips loading, leaving the layout's own image.
     */
    class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMemberEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return mMemberEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String imgUrl = mMemberEntities.get(position).getFaceurl();
            View view = View.inflate(TeamSuceesActivity.this, R.layout.item_avatar, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.touxiang);
            if (!StringUtil.isNull(imgUrl)) {
                Glide.with(TeamSuceesActivity.this)
                        .load(imgUrl)
                        .asBitmap()
                        .into(imageView);
            }
            return view;
        }
    }

    @Override
    protected void processClick(View view) throws JSONException {
        // Each case matches one of the four views registered in initListener.
        switch (view.getId()) {
            case R.id.btn_share:
                ScreenUtil.GetandSaveCurrentImage(this);
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_phb:
                // The ranking page gets the same team id and date as the report, so both cover the
                // same period. The remaining arguments are the page title, a description and a
                // flag passed on to BasePromote.
                BasePromote.goWebView(this, "http://user.rank-service.example/v2/www/team/rank/list?team_id=" + teamId + "&date=" + date, "99广场舞全国舞队影响力排名", "快来围观吧~", true);
                break;
            case R.id.fangke:
                Intent intent = new Intent(this, GuestAct.class);
                // The extra key here is "teamId", unlike the "team_id" this screen reads, so
                // GuestAct has to read this exact key.
                intent.putExtra("teamId", teamId);
                startActivity(intent);
                break;

        }
    }
}
