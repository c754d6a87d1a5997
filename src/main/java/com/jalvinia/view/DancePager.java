/*
 * Paged, pull-to-refresh list of teams in a two-column grid, loaded from mUrl with page and
 * pagesize parameters. onRefresh always fetches page 1 and replaces the list. onLoadMore fetches
 * currentPage + 1 and appends it. The two share mTeamList and currentPage, and each load-more
 * response is applied only if currentPage has not moved since the request. Tapping a team opens
 * DanceTeamDetialActivity with its uid and title.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonSyntaxException;
import com.jalvinia.R;
import com.jalvinia.activity.DanceTeamDetialActivity;
import com.jalvinia.adapter.TeamListAdapter;
import com.jalvinia.bean.NetDanceTeamListData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.HeaderViewPagerPager;
import com.jalvinia.weight.RecyclerViewLoadMoreListener;
import com.jalvinia.weight.RefreshLayoutUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

public class DancePager extends HeaderViewPagerPager implements TeamListAdapter.OnItemClickLitener, RecyclerViewLoadMoreListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;
    TeamListAdapter adapter;

    GridLayoutManager mLayoutManager;
    /**
     * Count of pages already shown: 0 before the first refresh, set to 1 by a refresh that returns
     * items, and raised by one for each appended page.
     */
    private int currentPage = 0;
    /**
     * Passed to TeamListAdapter in initData; each change below is followed by an adapter notify
     * call.
     */
    ArrayList<NetDanceTeamListData.TeamListData> mTeamList = new ArrayList<NetDanceTeamListData.TeamListData>();
    /**
     * Must already contain a query string, since "&page=…" is appended; "…?cid=3" becomes
     * "…?cid=3&page=1&pagesize=" plus the page size.
     */
    String mUrl;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;


    public DancePager(Activity activity, String url) {
        super(activity);
        mUrl = url;
    }

    @Override
    public View initViews() {
        View view = View.inflate(mActivity, R.layout.activity_dance_music_team, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        // The progress bar stays hidden; it only serves as the anchor for the "no more" snackbar.
        progressBar.setVisibility(View.GONE);
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new TeamListAdapter(mTeamList, mActivity);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener(mLayoutManager, this, 20));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        // The first load is triggered only when a network is available; otherwise a toast is shown
        // and the list stays empty until the user pulls to refresh.
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
        } else {
            StringUtil.showToast(mActivity, mActivity.getString(R.string.network_error));
        }
        adapter.setOnItemClickLitener(this);
    }

    @Override
    public void onRefresh() {
        OkHttpUtils
                .get()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
                .url(mUrl + "&page=1&pagesize=" + GlobalContanst.PAGE_SIZE)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        StringUtil.getSnackbar(refreshLayout, mActivity.getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        refreshLayout.setRefreshing(false);
                        try {
                            NetDanceTeamListData netDanceTeamListData = gson.fromJson(response, NetDanceTeamListData.class);
                            // The old list is replaced only when errno is "0" and the page has
                            // items.
                            if (netDanceTeamListData.getErrno().equals("0")) {
                                ArrayList<NetDanceTeamListData.TeamListData> entityList = netDanceTeamListData.getResponse();
                                // An empty page 1 keeps the old list and leaves currentPage as it
                                // was.
                                if (entityList.size() > 0) {
                                    mTeamList.clear();
                                    mTeamList.addAll(entityList);
                                    notifyDataSetChanged();
                                    refreshLayout.setRefreshing(false);
                                    // Reset to 1 so the next load-more asks for page 2.
                                    currentPage = 1;
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void notifyDataSetChanged() {
        // With fewer than 20 items the refresh spinner is stopped before the whole data set is
        // redrawn.
        if (mTeamList.size() < 20) {
            refreshLayout.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Loading starts only if the adapter allows more and a network is available; if either
        // check fails, the network-error snackbar in the else branch is shown.
        if (adapter.canLoadMore() && NetWorkUtil.isNetworkAvailable(mActivity)) {
            refreshLayout.setRefreshing(true);
            // Redraws the last item position before the request starts.
            adapter.notifyItemChanged((adapter.getItemCount()) - 1);
            // Snapshot of the page count at request time: if currentPage is 2 now and another load
            // moves it to 3 before this reply arrives, the check against page drops this reply.
            final int page = currentPage;
            OkHttpUtils
                    .get()
                    .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
                    .url(mUrl + "&page=" + (page + 1) + "&pagesize="
                            + GlobalContanst.PAGE_SIZE)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // A stale error is ignored so it cannot reset the spinner or the last
                            // item of a newer load.
                            if (currentPage == page) {
                                refreshLayout.setRefreshing(false);
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            refreshLayout.setRefreshing(false);
                            try {
                                NetDanceTeamListData netDanceTeamListData = gson.fromJson(response, NetDanceTeamListData.class);
                                if (netDanceTeamListData.getErrno().equals("0") && currentPage == page) {
                                    ArrayList<NetDanceTeamListData.TeamListData> entityList = netDanceTeamListData
                                            .getResponse();
                                    if (entityList.size() > 0) {
                                        mTeamList.addAll(entityList);
                                        // The inserted range starts at the old size; with 20 items
                                        // and 20 new ones, 20 rows are inserted from index 20.
                                        adapter.notifyItemRangeInserted(mTeamList.size() - entityList.size(), entityList.size());
                                        // Raised only when the page had items, so an empty reply
                                        // leaves the same next page to be requested again.
                                        currentPage++;
                                    } else {
                                        // An empty page turns loading off in the adapter, shows
                                        // "no more", and redraws the last item.
                                        adapter.setLoading(false);
                                        StringUtil.getSnackbar(progressBar, "没有更多啦");
                                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            StringUtil.getSnackbar(refreshLayout, mActivity.getString(R.string.network_error));
        }

    }


    @Override
    public void onItemClick(View view, int position) {
        NetDanceTeamListData.TeamListData teamData = mTeamList.get(position);
        Intent intent = new Intent(mActivity, DanceTeamDetialActivity.class);
        intent.setAction("ABC");
        intent.putExtra(GlobalContanst.BUNDLE_TEAM_ID, teamData.getUid());
        intent.putExtra(GlobalContanst.BUNDLE_TEAM_TITLE, teamData.getTitle());
        mActivity.startActivity(intent);
        // The transition has to be set right after startActivity to apply to that launch.
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public View getScrollableView() {
        // The grid is the view this page exposes to its HeaderViewPagerPager parent as its
        // scrollable content.
        return recyclerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recycler:
                break;
        }
    }
}
