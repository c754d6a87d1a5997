/*
 * Lists videos in a two-column grid, either for a category or for a URL handed over from the home
 * screen, with pull-to-refresh, paged loading and a sort dialog. onStart reads the source URL and
 * title from the intent, onRefresh fetches page 1 and replaces the list, and onLoadMore appends
 * the next page. Both requests go through the inherited utils with a cookie header, and
 * mVideoList, currentPage and loading are shared between their callbacks. Picking a sort order
 * rewrites the orderby value and starts over through RefreshLayoutUtils.
 */
package com.jalvinia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.adapter.VideoGridAdapter;
import com.jalvinia.bean.ClassifyData;
import com.jalvinia.bean.Video;
import com.jalvinia.bean.VideoData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.RecyclerViewLoadMoreListener;
import com.jalvinia.weight.RefreshLayoutUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity implements VideoGridAdapter.OnItemClickLitener,
        RecyclerViewLoadMoreListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String BUNDLE_FLAG_VIDEO_LIST_FROM = "bundle_flag_video_list_from";//从哪里打开的列表
    public static final int FLAG_VIDEO_LIST_FROM_CATE = 0;//分类跳转
    public static final int FLAG_VIDEO_LIST_FROM_HOME = 1;//首页跳转
    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.network_error)
    private TextView networkError;
    VideoGridAdapter adapter;
    /**
     * Passed to the VideoGridAdapter constructor and changed in place; each change is followed by
     * an adapter notification.
     */
    ArrayList<Video> mVideoList = new ArrayList<>();
    ClassifyData.ClassifyEntity.CateListEntity cateListEntity;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Base request URL; the page, page size and order are appended with "&", so it must already
     * carry a query string.
     */
    String mUrl;
    @ViewInject(R.id.progress)
    ProgressBar progressBar;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.right_icon)
    ImageView rightIcon;
    @ViewInject(R.id.empty_layout)
    RelativeLayout emptyLayout;


    GridLayoutManager mLayoutManager;
    /**
     * orderby value for every request; sort() switches it between the four keys handled there.
     */
    String sort = "updatetime";
    private Video videoInfo;//当前点击的视频
    String mBarTitle;
    /**
     * Last page number loaded: 0 until a refresh succeeds, then 1, and raised by one for each
     * non-empty load-more page.
     */
    private int currentPage = 0;
    /**
     * True while a load-more request is outstanding; onLoadMore sends nothing while it is set.
     */
    boolean loading;

    @Override
    protected void onStart() {
        // Runs on every start, so the URL and title are read again from the intent each time the
        // activity comes back.
        super.onStart();
        Intent intent = getIntent();
        cateListEntity = (ClassifyData.ClassifyEntity.CateListEntity) intent.getSerializableExtra("cate");
        // A missing flag counts as a category launch, which then needs a "cate" extra.
        int flag = intent.getIntExtra(BUNDLE_FLAG_VIDEO_LIST_FROM,FLAG_VIDEO_LIST_FROM_CATE);
        if(flag == FLAG_VIDEO_LIST_FROM_CATE){
            // With any other flag value, mUrl and mBarTitle keep whatever they held before.
            mUrl = cateListEntity.getApi_url();
            mBarTitle = cateListEntity.getCate_name();
        }else if(flag == FLAG_VIDEO_LIST_FROM_HOME){
            mUrl = intent.getStringExtra("video_list_url");
            mBarTitle = intent.getStringExtra("video_list_title");
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_video_list);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.mipmap.sort_icon);
    }

    @Override
    public void initData() {
        // Two columns laid out vertically.
        mLayoutManager = new GridLayoutManager(this, 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new VideoGridAdapter(mVideoList, this);
        recyclerView.setAdapter(adapter);
        // The same 20 used as the short-list limit in notifyDataSetChanged is passed to the
        // load-more scroll listener.
        recyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener(mLayoutManager, this, 20));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        // Without network no refresh is started and only the error text is shown.
        if (NetWorkUtil.isNetworkAvailable(VideoListActivity.this)) {
            RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
            networkError.setVisibility(View.GONE);
        } else {
            networkError.setVisibility(View.VISIBLE);
        }
        adapter.setOnItemClickLitener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.right_icon:
                sort();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The title is set here from mBarTitle, which onStart filled.
        toolBarTitle.setText(mBarTitle);
        RequestParams params = new RequestParams();
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this,"_uauth","") + ";" + PreUtils.getString(this,"device",""));
        // Example: with sort "play_count" the request is
        // mUrl&page=1&pagesize=<PAGE_SIZE>&orderby=play_count; a refresh always asks for page 1.
        utils.send(HttpRequest.HttpMethod.GET,
                mUrl + "&page=" + 1 + "&pagesize=" + GlobalContanst.PAGE_SIZE + "&orderby=" + sort,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        VideoData mVideoData;
                        try {
                            mVideoData = gson.fromJson(responseInfo.result, VideoData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                            return;
                        }
                        // A null result or any errno other than the string "0" only stops the
                        // spinner, and the current items stay.
                        if (mVideoData == null || !mVideoData.getErrno().equals("0")) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            ArrayList<Video> entityList = mVideoData.response;
                            // An empty first page keeps the old items, shows the empty layout
                            // and stops the spinner.
                            if (entityList.size() > 0) {
                                mVideoList.clear();
                                mVideoList.addAll(entityList);
                                // Runs after the list is replaced; currentPage is then set to 1,
                                // so the next load-more asks for page 2.
                                notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                currentPage = 1;
                            }else {
                                refreshLayout.setRefreshing(false);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        // Shows the network_error string in a snackbar on the refresh layout.
                        StringUtil.getSnackbar(refreshLayout, getString(R.string.network_error));
                    }
                }
        );
    }

    @Override
    public void onLoadMore() {
        // Sends a request only when the adapter reports more to load, the network is up and no
        // load is running; otherwise it just clears the adapter's loading state.
        if (adapter.canLoadMore() && NetWorkUtil.isNetworkAvailable(this) && loading == false) {
            networkError.setVisibility(View.GONE);
            adapter.setLoading(true);
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            // Redraws the last adapter item after setLoading(true) so it can reflect the loading
            // state.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            // The page is captured so the callback can tell whether currentPage moved while the
            // request ran. Example: page 3 is requested, a refresh sets currentPage to 1, and the
            // later page 3 response no longer matches.
            final int page = currentPage;
            RequestParams params = new RequestParams();
            params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this,"_uauth","") + ";" + PreUtils.getString(this,"device",""));
            utils.send(HttpRequest.HttpMethod.GET,
                    mUrl + "&page=" + (page + 1) + "&pagesize=" + GlobalContanst.PAGE_SIZE + "&orderby=" + sort,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                VideoData mVideoData = gson.fromJson(responseInfo.result, VideoData.class);
                                // A response whose page no longer matches, or that carries an
                                // error code, is discarded and the loading state is cleared.
                                if (mVideoData.getErrno().equals("0") && currentPage == page) {
                                    List<Video> entityList = mVideoData.response;
                                    if (entityList.size() > 0) {
                                        mVideoList.addAll(entityList);
                                        adapter.setLoading(false);
                                        loading = false;
                                        progressBar.setVisibility(View.GONE);
                                        // Example: with 20 items and 10 new ones the list holds
                                        // 30, so 10 items are reported as inserted from position
                                        // 20.
                                        adapter.notifyItemRangeInserted(mVideoList.size() - entityList.size(), entityList.size());
                                        // Advanced only after a non-empty page, so an empty page
                                        // leaves the next request at the same page number.
                                        currentPage++;
                                    } else {
                                        loading = false;
                                        progressBar.setVisibility(View.GONE);
                                        adapter.setLoading(false);
                                        // An empty page ends this load with a snackbar; the flags
                                        // are cleared so later scrolls may try again.
                                        StringUtil.getSnackbar(recyclerView, "没有更多啦～");
                                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                    }
                                } else {
                                    loading = false;
                                    progressBar.setVisibility(View.GONE);
                                    adapter.setLoading(false);
                                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                }
                            } catch (Exception e) {
                                // Any exception, including one from a null gson result, lands
                                // here; the flags are cleared so loading can resume.
                                e.printStackTrace();
                                loading = false;
                                adapter.setLoading(false);
                                progressBar.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Clears the loading state, also when a refresh has replaced this
                            // request, as only one load runs at a time.
                            loading = false;
                            adapter.setLoading(false);
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    }
            );
        } else {
            adapter.setLoading(false);
        }
    }

    private void notifyDataSetChanged() {
        // For lists under 20 items the spinner is stopped here; onRefresh stops it again right
        // after in every case.
        if (mVideoList.size() < 20) {
            refreshLayout.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter position indexes mVideoList directly.
        videoInfo = mVideoList.get(position);
        // The numeric video id is turned into a String for BasePromote.toPlayVideo.
        BasePromote.toPlayVideo(this, String.valueOf(videoInfo.getId()));
    }

    private void sort() {
        // Dialog indexes 0 to 3 map in order to updatetime, play_count, like_count and
        // comment_count in the switch below.
        final String[] items = new String[]{"最新发布", "热门排行", "收藏最多", "讨论最多"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.sort);
        builder.setTitle("排序");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // 最新发布
                    case 0:
                        // sort is set before refreshOnCreate, so any request built afterwards
                        // reads the new order.
                        sort = "updatetime";
                        RefreshLayoutUtils.refreshOnCreate(refreshLayout, VideoListActivity.this);
                        dialog.dismiss();
                        break;
                    // 热门排行
                    case 1:
                        sort = "play_count";
                        RefreshLayoutUtils.refreshOnCreate(refreshLayout, VideoListActivity.this);
                        dialog.dismiss();
                        break;
                    // 收藏最多
                    case 2:
                        sort = "like_count";
                        RefreshLayoutUtils.refreshOnCreate(refreshLayout, VideoListActivity.this);
                        dialog.dismiss();
                        break;
                    // 讨论最多
                    case 3:
                        sort = "comment_count";
                        RefreshLayoutUtils.refreshOnCreate(refreshLayout, VideoListActivity.this);
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.create().show();
    }
}
