/*
 * Shows the requests to join a team and lets the viewer accept them. initData picks the team id,
 * attaches the adapter and loads the list. Each row's 同意 button calls agree. On a successful
 * response agree marks that same map as accepted, and the adapter redraws the row as 已同意 and
 * disabled. Both requests send the stored cookie and expect a JSON list whose first element
 * carries code, msg and, for the list, data.
 */
package com.jalvinia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * 入驻审批：the captain's list of requests to join the team ("team_id" extra, else the stored
 * team); 同意 accepts one, and the applicant becomes a member.
 */
public class ApplyListActivity extends BaseActivity {
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView mTitle;
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.no_data)
    TextView noData;
    /**
     * Set once in initData and sent with both the list request and the accept request.
     */
    String teamId;
    /**
     * Replaced, not filled, by getApplyList. The adapter reads this field on every call, so it
     * always sees the latest list.
     */
    ArrayList<Map<String, String>> mApplies = new ArrayList<>();
    ApplyAdapter mAdapter = new ApplyAdapter();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apply_list);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        mTitle.setText("入驻审批");
    }

    @Override
    protected void initData() {
        // An intent extra that is missing or empty falls back to the stored team_id, and "" when
        // none is stored.
        teamId = getIntent().getStringExtra("team_id");
        if (StringUtil.isNull(teamId)) {
            teamId = PreUtils.getString(this, "team_id", "");
        }
        // The adapter is attached before loading, so the list shows empty until the response
        // arrives.
        mListView.setAdapter(mAdapter);
        getApplyList();
    }

    public void getApplyList() {
        OkHttpUtils.get().url(GlobalContanst.TEAM_APPLY_LIST + "?team_id=" + teamId)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                StringUtil.showToast(ApplyListActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response) {
                ArrayList<Map<String, String>> list = JsonUtils.getListMapByJson(response);
                // Code "0" is success, and data is itself JSON text that is parsed a second time.
                // An empty response list does nothing, and no toast is shown.
                if (list.size() > 0 && "0".equals(list.get(0).get("code"))) {
                    mApplies = JsonUtils.getListMapByJson(list.get(0).get("data"));
                    mAdapter.notifyDataSetChanged();
                    // The no-data text shows only after a successful load that returned no
                    // requests. It stays hidden after a network error.
                    noData.setVisibility(mApplies.size() == 0 ? View.VISIBLE : View.GONE);
                } else if (list.size() > 0) {
                    // Any other code shows the server's msg.
                    StringUtil.showToast(ApplyListActivity.this, list.get(0).get("msg"));
                }
            }
        });
    }

    public void agree(final Map<String, String> apply) {
        // Sends team_id together with the request's own id field. The accept is not repeated here
        // if the row is tapped again while the request is still pending.
        OkHttpUtils.post().url(GlobalContanst.TEAM_APPLY_AGREE)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .addParams("team_id", teamId)
                .addParams("id", apply.get("id"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                StringUtil.showToast(ApplyListActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response) {
                ArrayList<Map<String, String>> list = JsonUtils.getListMapByJson(response);
                if (list.size() > 0) {
                    // On success only the status changes, in place. The row then reads 已同意 without
                    // reloading the list.
                    if ("0".equals(list.get(0).get("code"))) {
                        apply.put("status", "1");
                        mAdapter.notifyDataSetChanged();
                    }
                    // The server's msg is shown whether or not the accept succeeded.
                    StringUtil.showToast(ApplyListActivity.this, list.get(0).get("msg"));
                }
            }
        });
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                // finish() runs here before BaseActivity.onClick checks isFinishing, so the back
                // icon does not also trigger onBackPressed.
                finish();
                break;
        }
    }

    class ApplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mApplies.size();
        }

        @Override
        public Object getItem(int position) {
            return mApplies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so every view below is set on each call, including the enabled
            // state and click listener left over from the previous row.
            if (view == null) {
                view = View.inflate(ApplyListActivity.this, R.layout.item_apply, null);
            }
            final Map<String, String> apply = mApplies.get(position);
            ((TextView) view.findViewById(R.id.name)).setText(apply.get("name"));
            ((TextView) view.findViewById(R.id.content)).setText(apply.get("remark"));
            // Shows the team_default image until the avatar loads, and also when faceurl is
            // missing.
            Glide.with(ApplyListActivity.this).load(apply.get("faceurl")).asBitmap()
                    .placeholder(R.mipmap.team_default).into((ImageView) view.findViewById(R.id.avatar));
            TextView agree = (TextView) view.findViewById(R.id.agree);
            // Only the status "1" counts as accepted. Any other value or no status shows an active
            // 同意 button.
            boolean agreed = "1".equals(apply.get("status"));
            agree.setText(agreed ? "已同意" : "同意");
            agree.setEnabled(!agreed);
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agree(apply);
                }
            });
            return view;
        }
    }
}
