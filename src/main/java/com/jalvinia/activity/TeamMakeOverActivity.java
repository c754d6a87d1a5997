/*
 * Lists a team's members and hands the captain role to the member that is tapped. initData reads
 * team_id and loads every member in one request (pgstart 0, pgoffset 1000) into mDataList, which
 * backs the adapter. A tap on any member whose role is not "30" opens a confirm dialog. Confirming
 * posts the old and new captain uids, and on success swaps the two roles in mDataList and stores
 * role_id 20 in preferences, with no reload from the server.
 */
package com.jalvinia.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.R;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * Team管理
 */
public class TeamMakeOverActivity extends BaseActivity {
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.list_view)
    ListView mListView;
    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;

    private String teamId;
    /**
     * Each row is one member as a string map; the keys used are name, role and uid.
     */
    private ArrayList<Map<String, String>> mDataList;
    private TeamMakeOverAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_team_makeover);
        ViewUtils.inject(this);
        toolTitle.setText("管理转让");
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //防止点击管理员
                String role = mDataList.get(position).get("role");
                // Role "30" marks the current captain: changeTeamHeader takes the old captain's
                // uid from the entry with that role, so tapping that entry only shows a toast.
                if(!"30".equals(role)){
                    showChangeDialog(position);
                }else{
                    StringUtil.showToast(TeamMakeOverActivity.this, "已经是管理员");
                }
            }
        });
    }

    private void showChangeDialog(final int position) {
        // Only the positive button starts the transfer. Tapping outside does not close the dialog,
        // so the user must choose a button.
        new MaterialDialog.Builder(this)
                .title("确认转让吗？")
                .positiveText("确认")
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switch (which) {
                            case POSITIVE:
                                changeTeamHeader(position);
                                break;
                            case NEUTRAL:
                                break;
                            case NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).canceledOnTouchOutside(false).show();
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The team id is read as a String extra and is used as is in both the member query and
            // the transfer post.
            teamId = extras.getString("team_id");
        } else {
            finish();
            StringUtil.showToast("获取舞队失败");
        }
        mDataList = new ArrayList<>();
        // Rows show only the name value, placed in the item layout's title view.
        adapter = new TeamMakeOverAdapter(this, mDataList, R.layout.item_users,
                new String[]{"name"}, new int[]{R.id.title});
        mListView.setAdapter(adapter);
        getUsersList(teamId, true);

    }

    public void getUsersList(String mTeamId, final boolean isRefresh) {
        OkHttpUtils.get().url(GlobalContanst.TEAM_USERS + "?team_id=" + mTeamId + "&pgstart=0&pgoffset=1000").addHeader(GlobalContanst.COOKIE,
                "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String s) {
                // The progress bar is hidden on both success and error, so it never stays visible
                // after the single load.
                mProgressBar.setVisibility(View.GONE);
                LogUtil.e("舞队成员:" + s);
                try {
                    ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(s);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        String code = map.get("code");
                        // The member array is nested: code "0" at the top, then data, then the
                        // first element's list field. Any other code shows the server's msg.
                        if ("0".equals(code)) {
                            String data = map.get("data");

                            ArrayList<Map<String, String>> list = JsonUtils.getListMapByJson(data);
                            if (list.size() > 0) {
                                String roles = list.get(0).get("list");
                                ArrayList<Map<String, String>> listMapByJson1 = JsonUtils.getListMapByJson(roles);
                                // initData passes true, so the list is cleared before members are
                                // added and a reload does not duplicate rows.
                                if (isRefresh) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(listMapByJson1);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            StringUtil.showToast(map.get("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void processClick(View v) throws JSONException {

    }

    private void changeTeamHeader(final int position) {

        String oldCaptainId = "";
        int myPosition = 0;
        // The search stops at the first member with role "30". If none is found, oldCaptainId
        // stays empty and myPosition stays 0.
        for (int i = 0; i < mDataList.size(); i++) {
            Map<String, String> map = mDataList.get(i);
            String role = map.get("role");
            if ("30".equals(role)) {
                oldCaptainId = map.get("uid");
                myPosition = i;
                break;
            }
        }
        String newCapId = mDataList.get(position).get("uid");
        final int finalMyPosition = myPosition;
        OkHttpUtils
                .post()
                .url(GlobalContanst.TEAM_MAKEOVER)
                .addHeader(GlobalContanst.COOKIE,
                        "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("team_id", teamId)
                .addParams("old_captain_uid", oldCaptainId)
                .addParams("new_captain_uid", newCapId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("舞队成员:" + response);

                        try {
                            ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                            if (listMapByJson.size() > 0) {
                                String code = listMapByJson.get(0).get("code");
                                // On success the rows are updated locally. For example, with the
                                // captain at index 2 and a tap on index 5, index 5 becomes "30"
                                // and index 2 becomes "20". The stored role_id is set to 20 for
                                // the current user.
                                if ("0".equals(code)) {
                                    StringUtil.showToast("操作成功");
                                    PreUtils.setInt(TeamMakeOverActivity.this,"role_id",20);
                                    mDataList.get(position).put("role", "30");
                                    mDataList.get(finalMyPosition).put("role", "20");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    StringUtil.showToast("操作失败，请重试！");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
