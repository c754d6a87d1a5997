/*
 * Shows the followed users returned by USER_FOLLOW_LIST (type=user) in a vertical RecyclerView
 * with pull-to-refresh, load-more on scroll, taps that open a detail screen and an unfollow
 * action. initViews inflates the layout and injects the views, then initData wires the adapter,
 * the scroll listener and the refresh layout. onRefresh fetches page 1 and replaces userList,
 * while onLoadMore fetches currentPage + 1 and appends; each change to userList is followed by an
 * adapter notify call. Each load-more request snapshots currentPage so that a reply arriving after
 * the paging state has moved is dropped. Unfollowing posts to USER_FOLLOW_DELETE and removes the
 * row only when the reply's errno is "0".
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
import com.google.gson.Gson;
import com.jalvinia.R;
import com.jalvinia.activity.DanceTeamDetialActivity;
import com.jalvinia.adapter.FollowUserAdapter;
import com.jalvinia.bean.FollowUserData;
import com.jalvinia.bean.RegisterData;
import com.jalvinia.bean.VideoData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.RecyclerViewLinearListener;
import com.jalvinia.weight.RefreshLayoutUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFollowUserPager extends BaseDetailPager implements FollowUserAdapter.OnItemClickLitener, RecyclerViewLinearListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    View view;
    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Last page merged into userList: 0 before any load, set to 1 by a refresh and incremented by
     * each appended page; onLoadMore requests currentPage + 1.
     */
    private int currentPage = 0;
    FollowUserAdapter adapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Most recent page-1 response, written and read only inside onRefresh.
     */
    private FollowUserData netUserData;
    /**
     * Items for the adapter, filled by onRefresh and onLoadMore and indexed by adapter position in
     * the click handlers.
     */
    List<FollowUserData.FollowUserInfo> userList = new ArrayList<>();

    public MyFollowUserPager(Activity activity) {
        super(activity);
    }


    //加载布局
    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.activity_collection_list, null);
        // Fills the @ViewInject fields from the inflated layout; they stay null until this runs,
        // so initData depends on initViews having run first.
        ViewUtils.inject(this, view);
        return view;
    }

    //初始化数据
    @Override
    public void initData() {
        progressBar.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new FollowUserAdapter(userList, mActivity);
        recyclerView.setAdapter(adapter);
        // Scroll listener given the layout manager, this pager as its load-more callback and
        // GlobalContanst.PAGE_SIZE as its size argument.
        recyclerView.addOnScrollListener(new RecyclerViewLinearListener(mLayoutManager, this, GlobalContanst.PAGE_SIZE));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        // The first load starts only when the network is available; offline, the list starts
        // empty.
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
        }
        adapter.setOnItemClickLitener(this);
    }

    //刷新关注用户列表
    @Override
    public void onRefresh() {
        RequestParams params = new RequestParams();
        // Session cookie in the form "_uauth=<token>;<device>" from two stored preferences, each
        // falling back to an empty string when unset; every request in this pager rebuilds the
        // same header.
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""));
        params.addQueryStringParameter("type", "user");
        HttpUtils utils = new HttpUtils();
        // Expiry 0 keeps xUtils from answering a repeated GET to the same URL from its response
        // cache, so each refresh reaches the server.
        utils.configCurrentHttpCacheExpiry(0);
        // Always asks for page 1, so a refresh restarts paging from the beginning.
        utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.USER_FOLLOW_LIST + "?page=1&pagesize=" + GlobalContanst.PAGE_SIZE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    netUserData = new Gson().fromJson(responseInfo.result, FollowUserData.class);
                    if (netUserData != null) {
                        if(netUserData.response!=null) {
                            List<FollowUserData.FollowUserInfo> entityList = Arrays.asList(netUserData.response);
                            // An empty first page leaves the rows already shown and currentPage
                            // unchanged.
                            if (entityList.size() > 0) {
                                userList.clear();
                                userList.addAll(entityList);
                                notifyDataSetChanged();
                                // Resetting to 1 makes the next load-more ask for page 2 and makes
                                // an in-flight load-more that started from a later page fail its
                                // currentPage == page check.
                                currentPage = 1;
                            }
                        }
                    }
                    // Stops the spinner whether or not the list was replaced.
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                StringUtil.getSnackbar(refreshLayout, mActivity.getString(R.string.network_error));
            }
        });
    }

    /**
     * Clears the adapter's loading state when fewer than 20 items are held, e.g. a first page of
     * 12 users, then redraws the whole list.
     */
    private void notifyDataSetChanged() {
        if (userList.size() < 20) {
            adapter.setLoading(false);
        }
        adapter.notifyDataSetChanged();
    }

    //item点击事件
    @Override
    public void onItemClick(View view, int position) {
        FollowUserData.FollowUserInfo userInfo = userList.get(position);
        Intent star = new Intent(mActivity, DanceTeamDetialActivity.class);
        star.setAction("ABC");
        // Opens the detail screen in a new task, passing the user's uid and username under the
        // team id and team title keys.
        star.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        star.putExtra(GlobalContanst.BUNDLE_TEAM_ID, userInfo.uid);
        star.putExtra(GlobalContanst.BUNDLE_TEAM_TITLE, userInfo.username);
        mActivity.startActivity(star);
    }

    //上拉加载
    @Override
    public void onLoadMore() {
        // Requests only when the adapter reports it can load more and the network is up; in every
        // other case the network-error snackbar is shown.
        if (adapter.canLoadMore() && NetWorkUtil.isNetworkAvailable(mActivity)) {
            adapter.setLoading(true);
            refreshLayout.setRefreshing(true);
            // Redraws the last adapter position so it reflects the loading state just set.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            // Snapshot for this request: with currentPage 3 the URL asks for page 4, and if a
            // refresh sets currentPage to 1 before the reply, 1 != 3 and the reply is ignored.
            final int page = currentPage;
            RequestParams params = new RequestParams();
            params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""));
            params.addQueryStringParameter("type", "user");
            HttpUtils utils = new HttpUtils();
            utils.configCurrentHttpCacheExpiry(0);
            utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.USER_FOLLOW_LIST + "?page=" + (page + 1) + "&pagesize=" + GlobalContanst.PAGE_SIZE, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The body is read as VideoData only to check errno; it is parsed again as
                        // FollowUserData when errno is "0" and currentPage still matches the
                        // snapshot.
                        VideoData mVideoData = gson.fromJson(responseInfo.result, VideoData.class);
                        if (mVideoData.getErrno().equals("0") && currentPage == page) {
                            FollowUserData pageData = gson.fromJson(responseInfo.result, FollowUserData.class);
                            List<FollowUserData.FollowUserInfo> entityList = Arrays.asList(pageData.response);
                            if (entityList.size() > 0) {
                                userList.addAll(entityList);
                                adapter.setLoading(false);
                                refreshLayout.setRefreshing(false);
                                // The inserted range starts at the old size: with 20 rows and 10
                                // new ones the size becomes 30 and positions 20 to 29 are
                                // announced.
                                adapter.notifyItemRangeInserted(userList.size() - entityList.size(), entityList.size());
                                currentPage++;
                            } else {
                                adapter.setLoading(false);
                                refreshLayout.setRefreshing(false);
                                StringUtil.getSnackbar(recyclerView, "没有更多啦～");
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        } else {
                            // Non-zero errno or a stale reply: only the loading indicators are
                            // reset, and the list is left unchanged.
                            adapter.setLoading(false);
                            refreshLayout.setRefreshing(false);
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failure for a request whose snapshot no longer matches currentPage changes
                    // nothing.
                    if (currentPage == page) {
                        adapter.setLoading(false);
                        refreshLayout.setRefreshing(false);
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                }
            });
        } else {
            StringUtil.getSnackbar(refreshLayout, mActivity.getString(R.string.network_error));
        }
    }

    @Override
    public void onItemClickUn(View view, final int position) {
        // The item is captured when the dialog opens; on confirm its uid and this same position go
        // to unFollow.
        final FollowUserData.FollowUserInfo userInfo = userList.get(position);
        new MaterialDialog.Builder(mActivity)
                .content("是否要取消关注？")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            unFollow(userInfo.uid, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build().show();
    }

    /**
     * 取消关注
     **/
    public void unFollow(int uid, final int position) {
        // Posts type=user and typeid=<uid> through OkHttpUtils, carrying the same session cookie
        // as the list requests.
        OkHttpUtils
                .post()
                .url(GlobalContanst.USER_FOLLOW_DELETE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
                .addParams("type", "user")
                .addParams("typeid", String.valueOf(uid))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            RegisterData registerData = new Gson().fromJson(response, RegisterData.class);
                            // errno "0" means the unfollow succeeded; in both branches the
                            // server's msg is shown as a toast.
                            if (registerData.getErrno().equals("0")) {
                                userList.remove(position);
                                adapter.notifyItemRemoved(position);
                                // Rebinds rows from position onward so each shifted row gets its
                                // new position; userList.size() as the count covers every row that
                                // moved.
                                adapter.notifyItemRangeChanged(position, userList.size());
                                StringUtil.showToast(mActivity, registerData.getMsg().toString());
                            } else {
                                StringUtil.showToast(mActivity, registerData.getMsg().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
