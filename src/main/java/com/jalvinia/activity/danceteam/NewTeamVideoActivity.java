/*
 * Shows one dance team's videos in a pull-to-refresh, auto-paging list, fed by HTTP GET requests
 * built from the "team_id" intent extra. onCreate must run initView before initListener and
 * initData, because both of those read the view fields that initView fills. initData creates the
 * adapter over mDatas, the same list object the adapter reads and edits, and starts the first
 * refresh. After that, onRefresh and onLoadMore call getDataFromUrl, which moves the pgstart
 * counter and puts it back when a load-more fails. Members of the team also get an upload icon
 * that opens LocalVideoActivity.
 */
package com.jalvinia.activity.danceteam;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.LocalVideoActivity;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.XListView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewTeamVideoActivity extends NewBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private ImageButton mBackIcon;
    private TextView mToolbarTitle;
    private XListView xListView;
    private ProgressBar mLoadProgress;
    private ImageView mRightIcon;
    private List<Map<String, String>> mDatas;
    private NewTeamVideoAdapter adapter;
    private TextView mNoData;
    /**
     * Comes from the "team_id" extra and is used for the membership check and as the team_id query
     * parameter.
     */
    private String teamId = "";
    /**
     * Page counter sent as pgstart. A refresh sets it to 0, and each load-more adds 1. A failed or
     * empty load-more subtracts 1 again, so the same page is asked for next time.
     */
    private int pgstart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_team_video);
        // Views must be looked up first; initListener and initData dereference them and would
        // throw on null fields otherwise.
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        teamId = getIntent().getStringExtra("team_id");
        String teamName = getIntent().getStringExtra("team_name");
        // Only team members see the upload icon. For everyone else, the empty-list text set in
        // initView, which points at that icon, is replaced by a generic "nothing here" message.
        boolean groupUser = StringUtil.isGroupUser(teamId, this);
        if (!groupUser) {
            mRightIcon.setVisibility(View.GONE);
            mNoData.setText("什么也没有");
        } else {
            mRightIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(teamName)) {
            mToolbarTitle.setText(teamName + "的视频");
        } else {
            mToolbarTitle.setText("舞队视频");
        }
        // mDatas is handed to the adapter by reference, so later clear/addAll calls here change
        // what the list shows once notifyDataSetChanged runs.
        mDatas = new ArrayList<>();
        adapter = new NewTeamVideoAdapter(NewTeamVideoActivity.this, mDatas);
        xListView.setAdapter(adapter);
        getDataFromUrl(true);
    }

    /**
     * 请求网络数据
     */
    private void getDataFromUrl(final boolean isRefresh) {
        // Refresh restarts at page 0, and load-more moves forward. For example, after two
        // load-mores pgstart is 2, and the URL carries pgstart=2 with pgoffset=20.
        if (isRefresh) {
            pgstart = 0;
        } else {
            pgstart++;
        }
        // Rows requested per page.
        final int pgoffset = 20;
        OkHttpUtils
                .get()
                .url(GlobalContanst.NEW_DANCETEAM_VIDEO_LIST + "?team_id=" + teamId + "&pgoffset="+pgoffset+"&pgstart=" + pgstart)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Undoes the increment from this load-more so the failed page is retried
                        // on the next scroll.
                        if (!isRefresh) {
                            pgstart--;
                        }
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        mLoadProgress.setVisibility(View.GONE);
                        showToast("服务异常，请返回或重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        final ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                        // The reply is parsed as a list of maps, and only the first map is read.
                        // Its "code" of "0" means success, and its "data" string holds the rows,
                        // which are parsed a second time into maps.
                        if (listMapByJson.size() > 0) {
                            Map<String, String> map = listMapByJson.get(0);
                            String code = map.get("code");
                            if ("0".equals(code)) {
                                String data = map.get("data");
                                ArrayList<Map<String, String>> dataList = JsonUtils.getListMapByJson(data);
                                if (dataList.size() > 0) {
                                    // A refresh replaces the rows, and a load-more appends them.
                                    if (isRefresh) {
                                        mDatas.clear();
                                    }
                                    mDatas.addAll(dataList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty page on refresh means the team has no videos, so
                                    // the list gives way to the empty text. An empty load-more
                                    // changes nothing and keeps pgstart as it is.
                                    if (isRefresh) {
                                        mNoData.setVisibility(View.VISIBLE);
                                        xListView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // On a non-zero code, only a load-more rolls pgstart back and
                                // shows the server's "msg". A refresh just stops the spinners.
                                if (!isRefresh) {
                                    pgstart--;
                                    String msg = map.get("msg");
                                    showToast(msg);
                                }
                            }
                        } else {
                            // An unparsable or empty reply shows the empty text on refresh, or
                            // rolls pgstart back on load-more.
                            if (isRefresh) {
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                pgstart--;
                            }
                        }
                        // Runs on every parsed reply so the initial spinner and the XListView
                        // header/footer indicators never stay stuck.
                        mLoadProgress.setVisibility(View.GONE);
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                    }
                });
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mBackIcon.setOnClickListener(this);
        mRightIcon.setOnClickListener(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mRightIcon = (ImageView) findViewById(R.id.right_icon);
        xListView = (XListView) findViewById(R.id.XListView);
        mLoadProgress = (ProgressBar) findViewById(R.id.load_progress);
        mRightIcon.setImageResource(R.drawable.ic_new_team_video_upload);
        mNoData = (TextView) findViewById(R.id.no_data);
        mNoData.setVisibility(View.GONE);
        mNoData.setText("点击右上角，上传我的舞队视频");
        mLoadProgress.setVisibility(View.VISIBLE);
        xListView.setXListViewListener(this);
        xListView.setAutoLoadEnable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.right_icon:
                // Upload entry point, reachable only when the icon was made visible for team
                // members.
                startActivity(new Intent(this, LocalVideoActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        getDataFromUrl(true);
    }

    @Override
    public void onLoadMore() {
        getDataFromUrl(false);
    }
}
