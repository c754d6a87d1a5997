/*
 * Shows teachers in a two-column grid that pages through the server list. initData connects the
 * shared list, the adapter and a scroll listener. The refresh layout then drives onRefresh, which
 * loads page 0. The scroll listener drives onLoadMore, which loads page pgstart. Both paths end in
 * load, whose callback clears the list only for page 0, appends the returned rows and moves
 * pgstart one past the page just loaded. Tapping a cell opens the teacher's detail screen with
 * that teacher's id and name.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.adapter.TeachListAdapter;
import com.jalvinia.bean.TeachListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.RecyclerViewLoadMoreListener;
import com.jalvinia.weight.RefreshLayoutUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 名师列表：点击老师打开他的教学视频。
 */
public class TeachListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewLoadMoreListener.OnLoadMoreListener, TeachListAdapter.OnItemClickLitener {

    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler)
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list by reference. load changes it in place and then calls
     * notifyDataSetChanged, so the field must never be reassigned.
     */
    List<TeachListBean.DataEntity> mTeachList = new ArrayList<>();
    TeachListAdapter adapter;
    /** Next page to request. */
    int pgstart = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_teach_list);
        ViewUtils.inject(this);
        toolBarTitle.setText("名师课堂");
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TeachListAdapter(mTeachList, this);
        adapter.setOnItemClickLitener(this);
        recyclerView.setAdapter(adapter);
        // The listener gets the same PAGE_SIZE that load sends as pgoffset, and it calls
        // onLoadMore on this activity.
        recyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener(layoutManager, this, GlobalContanst.PAGE_SIZE));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
    }

    @Override
    public void onRefresh() {
        // Page 0 tells the callback to replace the rows instead of appending them. pgstart is
        // reset there, and only once the response carries rows.
        load(0);
    }

    @Override
    public void onLoadMore() {
        if (adapter.canLoadMore()) {
            // Marks a request as in flight. Both callbacks reset the flag whatever the outcome, so
            // one failure does not block later scrolls.
            adapter.setLoading(true);
            load(pgstart);
        }
    }

    private void load(final int page) {
        // The query sends the page number as pgstart and PAGE_SIZE as pgoffset. The cookie joins
        // the stored _uauth value and the stored device string, and each defaults to empty.
        OkHttpUtils.get().url(GlobalContanst.TEACH_LIST + "?pgstart=" + page + "&pgoffset=" + GlobalContanst.PAGE_SIZE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Both the pull spinner and the load-more flag are cleared on failure, so either
                // gesture can retry.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
                StringUtil.getSnackbar(recyclerView, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response) {
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
                try {
                    // A malformed body, or a null bean from an empty body, throws into the catch
                    // below and leaves the list untouched.
                    TeachListBean bean = gson.fromJson(response, TeachListBean.class);
                    if (bean.getCode() == 0) {
                        if (page == 0) {
                            // Clearing waits for a successful response, so a failed refresh keeps
                            // the old rows on screen.
                            mTeachList.clear();
                        }
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            mTeachList.addAll(bean.getData());
                            // Example: page 2 with rows sets pgstart to 3. An empty page leaves
                            // pgstart as it was, so the next scroll asks for that same page again.
                            pgstart = page + 1;
                        } else if (page > 0) {
                            StringUtil.getSnackbar(recyclerView, "没有更多了");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        StringUtil.showToast(TeachListActivity.this, bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the shared list directly, so it matches the cell the adapter drew from
        // it.
        TeachListBean.DataEntity teacher = mTeachList.get(position);
        Intent intent = new Intent(this, TeachDetialActivity.class);
        intent.putExtra("tid", teacher.getId());
        intent.putExtra("name", teacher.getName());
        startActivity(intent);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }
}
