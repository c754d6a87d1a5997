/*
 * Shows a two-column grid of videos fetched page by page from a search URL passed in by the
 * caller. The constructor takes that URL and a flag that is passed on to the adapter.
 * Pull-to-refresh replaces the list with page 0 and resets currentPage. The scroll listener's
 * load-more callback appends page currentPage + 1 and advances currentPage only when rows arrive.
 * The loading flag blocks a second load-more while one is pending.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvinia.R;
import com.jalvinia.adapter.VideoAdapter;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.bean.VideoListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.RecyclerViewLinearListener;
import com.jalvinia.weight.RefreshLayoutUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoPager extends BaseDetailPager implements RecyclerViewLinearListener.OnLoadMoreListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener, VideoAdapter.OnItemClickLitener {
    @ViewInject(R.id.recycler)
    RecyclerView recyclerView;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.progress)
    ProgressBar progressBarLoad;
    @ViewInject(R.id.empty)
    ImageView empty;
    GridLayoutManager mLayoutManager;
    VideoListBean VideoListBean;
    /**
     * Single list shared by the adapter and both request paths: refresh clears and refills it,
     * load-more appends to it, and item clicks index into it.
     */
    ArrayList<BaseVideoBean> mVideoList = new ArrayList<>();
    VideoAdapter videoAdapter;
    String type;
    boolean loading;
    /**
     * Last page appended; it is 0 after a refresh, so the first load-more asks for pgstart=1.
     */
    private int currentPage = 0;
    boolean viewFlag;

    /**
     * Base query URL; "pgstart=…&pgoffset=…" is concatenated straight onto it, so it has to end
     * where a query parameter can begin.
     */
    String searchUrl;

    public VideoPager(Activity activity, String searchUrl, boolean viewFlag) {
        super(activity);
        this.searchUrl = searchUrl;
        this.viewFlag = viewFlag;
    }

    @Override
    public View initViews() {
        View view = View.inflate(mActivity, R.layout.base_recyclerview, null);
        ViewUtils.inject(this, view);
        progressBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initData() {
        // Two vertical columns; the same manager is given to RecyclerViewLinearListener, which
        // decides when onLoadMore fires.
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        //设置布局管理器
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setBackgroundColor(Color.WHITE);
        videoAdapter = new VideoAdapter(mVideoList, mActivity, viewFlag);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.addOnScrollListener(new RecyclerViewLinearListener(mLayoutManager, this, 20));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        videoAdapter.setOnItemClickLitener(this);
        // The pull gesture starts disabled, and the first load is triggered through
        // RefreshLayoutUtils.refreshOnCreate only when a network is available; otherwise the grid
        // stays empty.
        refreshLayout.setEnabled(false);
        //如果网络已连接
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
        }
    }

    private void notifyDataSetChanged() {
        // When the list holds fewer than 20 videos, the adapter's loading state and the refresh
        // spinner are switched off before notifying; a refresh returning 12 videos turns loading
        // off, while one returning 20 leaves it as it was.
        if (mVideoList.size() < 20) {
            videoAdapter.setLoading(false);
            refreshLayout.setRefreshing(false);
        }
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // The loading flag stops overlapping requests while one is in flight. It is cleared
        // in onError or as soon as a response arrives, so the next load-more can start.
        if (videoAdapter.canLoadMore() && NetWorkUtil.isNetworkAvailable(mActivity) && !loading) {
            loading = true;
            progressBarLoad.setVisibility(View.VISIBLE);
            // page captures currentPage when the request starts; onError resets the spinner and
            // the last item only if currentPage still equals it.
            final int page = currentPage;
            // The last adapter position is rebound before the request, and again when the request
            // ends without new rows.
            videoAdapter.notifyItemChanged(videoAdapter.getItemCount() - 1);
            // Example: with currentPage 2 the request sends pgstart=3, and a non-empty reply then
            // sets currentPage to 3.
            String url = searchUrl + "pgstart=" + (currentPage + 1) + "&pgoffset=" + GlobalContanst.PAGE_SIZE;
            LogUtil.e("onLoadMore:" + url);
            OkHttpUtils.get().url(url).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", "")).build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    loading = false;
                    progressBarLoad.setVisibility(View.GONE);
                    if (currentPage == page) {
                        refreshLayout.setRefreshing(false);
                        videoAdapter.notifyItemChanged(videoAdapter.getItemCount() - 1);
                    }
                    StringUtil.getSnackbar(recyclerView, mActivity.getString(R.string.network_error));
                }

                @Override
                public void onResponse(String response) {
                    loading = false;
                    progressBarLoad.setVisibility(View.GONE);
                    try {
                        VideoListBean = gson.fromJson(response, VideoListBean.class);
                        if (VideoListBean.getCode() == 0) {
                            List<BaseVideoBean> entityList = VideoListBean.data;
                            if (entityList.size() > 0) {
                                loading = false;
                                mVideoList.addAll(entityList);
                                refreshLayout.setRefreshing(false);
                                // Only the new rows are announced: with 20 already shown and 10
                                // received, the list grows to 30 and the insert starts at 30 - 10
                                // = 20 with a count of 10.
                                videoAdapter.notifyItemRangeInserted(mVideoList.size() - entityList.size(), entityList.size());
                                // currentPage moves only after rows were added, so an empty or
                                // failed page is asked for again on the next load-more.
                                currentPage++;
                            } else {
                                loading = false;
                                refreshLayout.setRefreshing(false);
                                StringUtil.getSnackbar(recyclerView, "没有更多了");
                                videoAdapter.notifyItemChanged(videoAdapter.getItemCount() - 1);
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure or a missing data list lands here; loading was already
                        // cleared above, so load-more can try again.
                        e.printStackTrace();
                        StringUtil.getSnackbar(recyclerView, mActivity.getString(R.string.network_error));
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes mVideoList directly, so the adapter's positions must follow the list
        // order.
        BaseVideoBean videoInfo = mVideoList.get(position);
        BasePromote.toPlayVideo(mActivity, videoInfo.getId());
    }

    @Override
    public void onRefresh() {
        // Always page 0; the reply replaces the whole list instead of appending to it.
        String url = searchUrl + "pgstart=0&pgoffset=" + GlobalContanst.PAGE_SIZE;
        LogUtil.e("videoPager-getDataForServer:" + url);
        OkHttpUtils.get().url(url).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
                // A failed refresh hides the empty image and shows a network-error snackbar; the
                // list keeps its previous contents.
                empty.setVisibility(View.GONE);
                StringUtil.getSnackbar(recyclerView, mActivity.getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response) {
                refreshLayout.setRefreshing(false);
                // The grid is shown again on every response, which undoes an earlier empty state;
                // it is hidden again below if this page is empty.
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    VideoListBean = gson.fromJson(response, VideoListBean.class);
                    if (VideoListBean.getCode() == 0) {
                        if (!(VideoListBean.data == null) && VideoListBean.data.size() != 0) {
                            List<BaseVideoBean> entityList = VideoListBean.data;
                            mVideoList.clear();
                            mVideoList.addAll(entityList);
                            notifyDataSetChanged();
                            // Resetting currentPage makes the next load-more continue from
                            // pgstart=1.
                            currentPage = 0;
                        } else {
                            empty.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code shows the server's msg as a toast and leaves the current
                        // list in place.
                        StringUtil.showToast(mActivity, VideoListBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
