/*
 * Lists the teams the user follows as a vertical list that loads one page at a time, and lets the
 * user open a team's detail screen or unfollow it. All requests go through OkHttpUtils and carry a
 * cookie built from the stored "_uauth" and "device" preferences. onRefresh loads page 1 and
 * replaces teamList, and onLoadMore appends page currentPage + 1. The adapter's loading flag is
 * switched on before a load-more request and off when its reply or error arrives. Unfollowing asks
 * for confirmation, posts the delete and removes the row at the position captured at click time.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.R;
import com.jalvinia.activity.TeamDetailUserActivity;
import com.jalvinia.adapter.FollowAdapter;
import com.jalvinia.bean.FollowTeamData;
import com.jalvinia.bean.RegisterData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.RecyclerViewLinearListener;
import com.jalvinia.weight.RefreshLayoutUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

public class MyFollowTeamPager extends BaseDetailPager implements
        FollowAdapter.OnItemClickLitener, RecyclerViewLinearListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;     //RecyclerView实例
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;    //刷新控件
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;         //加载loading控件
    View view;
    private int currentPage = 0;
    /**
     * The adapter holds this same list, so each change here must be followed by a notify call for
     * the rows on screen to match.
     */
    List<FollowTeamData.FollowTeamInfo> teamList = new ArrayList<>();
    FollowAdapter adapter;
    LinearLayoutManager mLayoutManager;    //列表管理初始化

    public MyFollowTeamPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.activity_collection_list, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        progressBar.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new FollowAdapter(teamList, mActivity);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerViewLinearListener(mLayoutManager, this, GlobalContanst.PAGE_SIZE));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        // Without a network, no first load starts and nothing tells the user why the list is
        // empty.
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
        }
        adapter.setOnItemClickLitener(this);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        OkHttpUtils.get()
                .url(GlobalContanst.USER_FOLLOW_LIST + "?type=team&page=1&pagesize=" + GlobalContanst.PAGE_SIZE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed refresh stops the spinner and shows the network error text, and
                        // keeps whatever rows were already loaded.
                        e.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        StringUtil.getSnackbar(refreshLayout, mActivity.getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            FollowTeamData netTeamData = gson.fromJson(response, FollowTeamData.class);
                            // Only errno "0" with a non-null, non-empty list replaces the rows and
                            // resets paging to 1; any other reply keeps the current rows.
                            if (netTeamData.getErrno().equals("0")) {
                                if (netTeamData.response != null) {
                                    List<FollowTeamData.FollowTeamInfo> entityList = netTeamData.response;
                                    if (entityList.size() > 0) {
                                        teamList.clear();
                                        teamList.addAll(entityList);
                                        notifyDataSetChanged();
                                        currentPage = 1;
                                    }
                                }
                            }
                            // This line is reached on every path that does not throw; a parse
                            // exception skips it, so the spinner keeps turning.
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void notifyDataSetChanged() {
        // Fewer than 20 rows means the first page was not full, so the adapter's loading flag is
        // turned off.
        if (teamList.size() < 20) {
            adapter.setLoading(false);
        }
        adapter.notifyDataSetChanged();
    }

    //上拉加载更多
    @Override
    public void onLoadMore() {
        if (adapter.canLoadMore() && NetWorkUtil.isNetworkAvailable(mActivity)) {
            // The last adapter row is rebound after the loading flag is set, so it picks up the
            // new state.
            adapter.setLoading(true);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            // The page is captured at request time and compared with currentPage in both
            // callbacks, so replies that arrive after paging has moved are treated as outdated.
            final int page = currentPage;
            OkHttpUtils.get()
                    .url(GlobalContanst.USER_FOLLOW_LIST + "?type=team&page=" + (page + 1) + "&pagesize=" + GlobalContanst.PAGE_SIZE)
                    .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            if (currentPage == page) {
                                adapter.setLoading(false);
                                refreshLayout.setRefreshing(false);
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                FollowTeamData netTeamData = gson.fromJson(response, FollowTeamData.class);
                                // Unlike onRefresh, errno is not checked here: any reply with a
                                // non-null list counts. An outdated or empty-body reply goes to
                                // the else branch, which only clears the loading flag.
                                if (netTeamData != null && netTeamData.response != null && currentPage == page) {
                                    List<FollowTeamData.FollowTeamInfo> entityList = netTeamData.response;
                                    if (entityList.size() > 0) {
                                        teamList.addAll(entityList);
                                        adapter.setLoading(false);
                                        // New rows are inserted after the old ones. For example,
                                        // 20 existing rows plus 5 new rows gives size 25, so the
                                        // insert starts at 20 with a count of 5.
                                        adapter.notifyItemRangeInserted(teamList.size() - entityList.size(), entityList.size());
                                        currentPage++;
                                    } else {
                                        adapter.setLoading(false);
                                        StringUtil.getSnackbar(recyclerView, "没有更多啦～");
                                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                    }
                                } else {
                                    adapter.setLoading(false);
                                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    //列表点击事件
    @Override
    public void onItemClick(View view, int position) {
        FollowTeamData.FollowTeamInfo item = teamList.get(position);
        Intent star = new Intent(mActivity, TeamDetailUserActivity.class);
        // Integer.parseInt throws NumberFormatException if team_id is not numeric, and nothing
        // here catches it.
        star.putExtra("team_id", Integer.parseInt(item.team_id));
        star.setAction("HIDE_JOIN");
        mActivity.startActivity(star);
    }

    //取消关注
    @Override
    public void onItemClickUn(View view, final int position) {
        // The team is read before the dialog opens, so its uid is fixed even if the list changes
        // while the dialog is showing.
        final FollowTeamData.FollowTeamInfo item = teamList.get(position);
        new MaterialDialog.Builder(mActivity)
                .content("是否要取消关注？")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            unCollection(item.uid, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Posts type=team and typeid as form parameters. The row at the captured position is removed
     * only after the server replies.
     */
    public void unCollection(String uid, final int position) {
        OkHttpUtils.post()
                .url(GlobalContanst.USER_FOLLOW_DELETE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
                .addParams("type", "team")
                .addParams("typeid", uid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On a transport error the row is still removed from the list, so it
                        // disappears without any reply from the server.
                        teamList.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, teamList.size());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("取消关注：" + response);
                        try {
                            RegisterData registerData = gson.fromJson(response, RegisterData.class);
                            if (registerData.getErrno().equals("0")) {
                                teamList.remove(position);
                                adapter.notifyItemRemoved(position);
                                // After the removal, the rows from this position onward are
                                // rebound, because each of them now has an index one lower.
                                adapter.notifyItemRangeChanged(position, teamList.size());
                            }
                            // The server's message is shown for any parsed reply, whether or not
                            // the unfollow succeeded.
                            StringUtil.showToast(mActivity, registerData.getMsg().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
