/*
 * The search button trims the input, rejects an empty keyword and calls search. search GETs the
 * first page of SEARCH_DANCETEAM with the URL-encoded keyword and the session cookie. A code "0"
 * reply replaces mTeams and rebuilds mNames, the display strings behind the ArrayAdapter, so row i
 * always maps to mTeams.get(i). Tapping a row passes that team's id and apply_active to
 * TeamDetailUserActivity.
 */
package com.jalvinia.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.AdapterView;

import com.jalvinia.R;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 加入舞队：search teams by number or name; a result opens the team's page, where the user
 * applies to join.
 */
public class JoinTeamActivity extends BaseActivity {
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView mTitle;
    @ViewInject(R.id.search_content)
    EditText searchContent;
    @ViewInject(R.id.search_btn)
    Button searchBtn;
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.no_data)
    TextView noData;
    /**
     * mTeams and mNames must keep the same length and order, because the item click looks up
     * mTeams by row position.
     */
    ArrayList<Map<String, String>> mTeams = new ArrayList<>();
    ArrayList<String> mNames = new ArrayList<>();
    /**
     * The adapter holds mNames by reference, so that list is changed in place with clear and add
     * and is never reassigned.
     */
    ArrayAdapter<String> mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_join_team);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        mTitle.setText("加入舞队");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> team = mTeams.get(position);
                TeamDetailUserActivity.goTeamDetailUserActivity(JoinTeamActivity.this, team.get("id"), team.get("apply_active"));
            }
        });
    }

    @Override
    protected void initData() {
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Fetches only the first page, pgstart=0 with PAGE_SIZE items; no further paging happens here.
     * The throws clause covers URLEncoder's encoding exception.
     */
    public void search(String keyword) throws Exception {
        OkHttpUtils.get()
                .url(GlobalContanst.SEARCH_DANCETEAM + "?pgstart=0&pgoffset=" + GlobalContanst.PAGE_SIZE + "&keyword=" + URLEncoder.encode(keyword, "UTF-8"))
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                StringUtil.showToast(JoinTeamActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response) {
                // The first parsed map carries code and data. data is itself JSON text and is
                // parsed the same way into the team list.
                ArrayList<Map<String, String>> list = JsonUtils.getListMapByJson(response);
                // An empty parse or a code other than "0" leaves the previous results and noData
                // as they were, with no message shown.
                if (list.size() > 0 && "0".equals(list.get(0).get("code"))) {
                    mTeams = JsonUtils.getListMapByJson(list.get(0).get("data"));
                    mNames.clear();
                    for (Map<String, String> team : mTeams) {
                        // Example: name 星光 with sn 1024 displays as 星光（舞队编号1024）.
                        mNames.add(team.get("name") + "（舞队编号" + team.get("sn") + "）");
                    }
                    mAdapter.notifyDataSetChanged();
                    // noData appears only after a successful search that returns zero teams.
                    noData.setVisibility(mTeams.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.search_btn:
                String keyword = searchContent.getText().toString().trim();
                if (StringUtil.isNull(keyword)) {
                    StringUtil.showToast(this, "请输入舞队编号或名称");
                    return;
                }
                try {
                    search(keyword);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
