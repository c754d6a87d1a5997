/*
 * Shows the signed-in user's collected videos as a vertical list that loads one page at a time,
 * and lets the user open a video or remove it from the collection. Each request sends a cookie
 * built from the stored "_uauth" and "device" preferences. initViews must run before initData,
 * because injection fills the widget fields that initData uses. onRefresh loads page 1 and
 * replaces the rows, and onLoadMore appends the next page. Both share mVideoList and currentPage,
 * and load-more replies are dropped when currentPage has moved since their request was sent. After
 * a confirmed removal, unCollection deletes the row and passes this pager to
 * RefreshLayoutUtils.refreshOnCreate.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.R;
import com.jalvinia.adapter.VideoListAdapter;
import com.jalvinia.bean.RegisterData;
import com.jalvinia.bean.Video;
import com.jalvinia.bean.VideoData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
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
import java.util.List;

/**
 * The pager is its own listener for adapter clicks, scroll-driven load-more and pull-to-refresh,
 * so all of these callbacks work on the same list and page counter.
 */
public class MyCollectionVideoPager extends BaseDetailPager implements VideoListAdapter.OnItemClickLitener, RecyclerViewLinearListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;     //RecyclerView实例
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;    //刷新控件
    @ViewInject(R.id.load_progress)
    private ProgressBar loadProgress;      //加载loading
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;  //空数据显示控件
    @ViewInject(R.id.network_error)
    private TextView networkError;   //网络错误显示控件
    View view;
    /**
     * This same list instance is handed to the adapter, so the screen changes only when this list
     * is changed and a notify call follows; assigning a new list here would detach it from the
     * adapter.
     */
    ArrayList<Video> mVideoList = new ArrayList<>();
    VideoListAdapter adapter;
    Video videoInfo;
    /**
     * Counts the pages loaded so far: 0 until a refresh succeeds, set to 1 by a non-empty refresh,
     * and raised by 1 for each non-empty load-more. After a refresh it is 1, so the next load-more
     * asks for page 2.
     */
    private int currentPage = 0;
    LinearLayoutManager mLayoutManager;   //列表显示初始化

    public MyCollectionVideoPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.activity_collection_list, null);
        // The @ViewInject fields are still null until this call binds them to the inflated layout,
        // so it must come before any use of them.
        ViewUtils.inject(this, view);
        loadProgress.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initData() {
        refreshLayout.setEnabled(false);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new VideoListAdapter(mVideoList, mActivity, true);
        recyclerView.setAdapter(adapter);
        // The literal 20 is passed as the listener's count argument, while the requests below use
        // GlobalContanst.PAGE_SIZE.
        recyclerView.addOnScrollListener(new RecyclerViewLinearListener(mLayoutManager, this, 20));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        // Without a network, no first load is started; only the error text is shown and the list
        // stays empty.
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
            networkError.setVisibility(View.GONE);
        } else {
            networkError.setVisibility(View.VISIBLE);
        }
        adapter.setOnItemClickLitener(this);
    }

    //列表点击事情
    @Override
    public void onItemClick(View view, int position) {
        // The click position is used directly as an index into mVideoList, so adapter positions
        // must match list indices.
        videoInfo = mVideoList.get(position);
        BasePromote.toPlayVideo(mActivity, String.valueOf(videoInfo.getId()));
    }

    //取消收藏点击事件
    @Override
    public void onItemUnFollowClick(View view, int position) {
        // The row is read before the dialog opens, so the confirm callback uses this video's id
        // even if the user waits before confirming.
        final Video video = mVideoList.get(position);
        new MaterialDialog.Builder(mActivity)
                .content("是否确认取消收藏？")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // Any exception thrown by unCollection is printed and swallowed, so
                            // the dialog closes with no feedback to the user.
                            unCollection(video.id, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .show();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Always asks for page 1. If a preference is not stored, its part of the cookie becomes an
        // empty string.
        OkHttpUtils.get()
                .url(GlobalContanst.USER_COLLECTION_LIST + "?type=video&page=1&pagesize=" + GlobalContanst.PAGE_SIZE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" +
                        PreUtils.getString(mActivity, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("dance_video:" + response);
                        try {
                            // A malformed body, or a null errno or response, throws inside the
                            // try; the catch still stops the refresh spinner.
                            VideoData mVideoData = gson.fromJson(response, VideoData.class);
                            if (mVideoData.getErrno().equals("0")) {
                                ArrayList<Video> entityList = mVideoData.response;
                                // Only a non-empty page replaces the rows. An empty page keeps the
                                // old rows and shows the empty layout.
                                if (entityList.size() > 0) {
                                    mVideoList.clear();
                                    mVideoList.addAll(entityList);
                                    notifyDataSetChanged();
                                    refreshLayout.setRefreshing(false);
                                    // Resets paging so that the next load-more requests page 2.
                                    currentPage = 1;
                                } else {
                                    refreshLayout.setRefreshing(false);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                refreshLayout.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    private void notifyDataSetChanged() {
        // A list with fewer than 20 rows means the first page was not full, so the spinner is
        // stopped here as well.
        if (mVideoList.size() < 20) {
            refreshLayout.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();
    }

    //列表加载更多
    @Override
    public void onLoadMore() {
        // Nothing happens when the adapter refuses more loading or there is no network, and no
        // error text is shown in that case.
        if (adapter.canLoadMore()
                && NetWorkUtil.isNetworkAvailable(mActivity)) {
            networkError.setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            // The page number is captured at request time. If a reply arrives after another
            // load-more or a refresh has changed currentPage, the checks below ignore it. For
            // example, two requests both sent with page 1 both ask for page 2, but only the first
            // success raises currentPage to 2, so the second success is dropped.
            final int page = currentPage;
            RequestParams params = new RequestParams();
            params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET,
                    GlobalContanst.USER_COLLECTION_LIST + "?type=video&page=" + (page + 1) + "&pagesize=" + GlobalContanst.PAGE_SIZE,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            refreshLayout.setRefreshing(false);
                            try {
                                VideoData mVideoData = gson.fromJson(responseInfo.result, VideoData.class);
                                // The reply is accepted only when the server returns errno "0" and
                                // no other load has changed the page count since the request.
                                if (mVideoData.getErrno().equals("0") && currentPage == page) {
                                    List<Video> entityList = mVideoData.response;
                                    if (entityList.size() > 0) {
                                        mVideoList.addAll(entityList);
                                        refreshLayout.setRefreshing(false);
                                        // The inserted range starts at the old size. For example,
                                        // 20 rows plus 20 new rows gives size 40, so the notify
                                        // call covers positions 20 to 39.
                                        adapter.notifyItemRangeInserted(mVideoList.size() - entityList.size(), entityList.size());
                                        currentPage++;
                                    } else {
                                        refreshLayout.setRefreshing(false);
                                        // An empty page means the end of the list: a snackbar
                                        // tells the user and the last row is rebound.
                                        StringUtil.getSnackbar(recyclerView, "没有更多啦～");
                                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failure from an outdated request changes nothing on screen.
                            if (currentPage == page) {
                                refreshLayout.setRefreshing(false);
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sends the delete as a GET request, with the video id as typeid. The position was captured
     * when the dialog opened and is used again on success.
     */
    public void unCollection(int id, final int position) {
        RequestParams params = new RequestParams();
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                GlobalContanst.USER_COLLECTION_DELETE + "?type=video&typeid=" + id,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtil.e("collection_result:" + result);
                        try {
                            RegisterData registerData = gson.fromJson(result, RegisterData.class);
                            if (registerData.getErrno().equals("0")) {
                                mVideoList.remove(position);
                                adapter.notifyItemRemoved(position);
                                // After the removal, the rows from this position onward are
                                // rebound, because each of them now has an index one lower.
                                adapter.notifyItemRangeChanged(position, mVideoList.size());
                                StringUtil.getSnackbar(view, registerData.getMsg().toString());
                                // After a successful delete, the list is reloaded through
                                // RefreshLayoutUtils with this pager as the listener.
                                RefreshLayoutUtils.refreshOnCreate(refreshLayout, MyCollectionVideoPager.this);
                            } else {
                                StringUtil.getSnackbar(view, registerData.getMsg().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtil.e("collection_error:" + msg);
                        // A transport failure leaves the list unchanged and only asks the user to
                        // try again.
                        StringUtil.getSnackbar(view, "请重试");
                    }
                }
        );
    }
}
