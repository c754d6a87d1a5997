/*
 * Shows a vertical list of dance-music entries fetched from the paged URL given to the
 * constructor, with pull-to-refresh and load-more. A refresh loads page 1 through OkHttp and
 * replaces the list, while scrolling near the end calls onLoadMore, which fetches the next page
 * through xUtils and appends it. Both requests send a cookie built from the stored _uauth and
 * device preferences. The adapter is built over the same danceMusicList instance, so each change
 * to that list is followed by an adapter notify call. initViews must run before initData, because
 * the view fields are only filled by injection there.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvinia.R;
import com.jalvinia.activity.DanceMusicListActivity;
import com.jalvinia.adapter.DanceMusicAdapter;
import com.jalvinia.bean.DanceMusicData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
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
import java.util.List;

public class MusicPager extends BaseDetailPager implements DanceMusicAdapter.OnItemClickLitener, RecyclerViewLinearListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    /**
     * The adapter holds this same list instance, so it is changed in place with clear and addAll
     * and never reassigned.
     */
    List<DanceMusicData.DanceMusic> danceMusicList = new ArrayList<>();
    DanceMusicAdapter adapter;
    LinearLayoutManager mLayoutManager;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler)
    RecyclerView recyclerView;
    View view;
    /**
     * Last page merged into the list: 0 before the first successful refresh, 1 after it, then
     * raised by one for each appended page; load-more asks for currentPage + 1.
     */
    int currentPage = 0;
    /**
     * Set while a load-more request is in flight so further scroll events cannot start a second
     * one; every callback path clears it.
     */
    boolean loading;
    /**
     * Requests append "&page=...&pagesize=50" directly to this URL, so it is expected to already
     * carry a query string.
     */
    String danceMusicUrl;
    /**
     * Passed unchanged to the adapter.
     */
    boolean viewTag;
    public MusicPager(Activity activity,String url,boolean tag) {
        super(activity);
        danceMusicUrl = url;
        viewTag = tag;
    }
    @Override
    public View initViews() {
        view = View.inflate(mActivity,R.layout.activity_dance_music_team,null);
        // Fills the @ViewInject fields from the inflated layout; initData uses them and needs them
        // non-null.
        ViewUtils.inject(this, view);
        return view;
    }
    @Override
    public void initData() {
        progressBar.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new DanceMusicAdapter(mActivity,danceMusicList,viewTag);
        recyclerView.setAdapter(adapter);
        // The scroll listener calls back into onLoadMore on this pager, with PAGE_SIZE as its
        // threshold argument.
        recyclerView.addOnScrollListener(new RecyclerViewLinearListener(mLayoutManager, this, GlobalContanst.PAGE_SIZE));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        // Without a network the first refresh is skipped, and the list stays empty until the user
        // pulls to refresh.
        if(NetWorkUtil.isNetworkAvailable(mActivity)){
            RefreshLayoutUtils.refreshOnCreate(refreshLayout,this);
        }else{
            StringUtil.showToast(mActivity,mActivity.getString(R.string.network_error));
        }
        adapter.setOnItemClickLitener(this);
    }

    @Override
    public void onRefresh() {
        // Always requests page 1 with a page size of 50; the cookie joins the saved _uauth token
        // and device value, each defaulting to an empty string.
        OkHttpUtils.get()
                .addHeader(GlobalContanst.COOKIE, "_uauth="+ PreUtils.getString(mActivity, "_uauth", "")+";"+PreUtils.getString(mActivity, "device", ""))
                .url(danceMusicUrl+"&page=1&pagesize=50")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // The spinner is stopped in both callbacks, so a failed refresh does not
                        // leave the indicator running.
                        refreshLayout.setRefreshing(false);
                        StringUtil.getSnackbar(recyclerView, mActivity.getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        refreshLayout.setRefreshing(false);
                        LogUtil.e("dancemusic_result:" + response);
                        DanceMusicData danceMusicData;
                        try {
                            danceMusicData = gson.fromJson(response, DanceMusicData.class);
                            List<DanceMusicData.DanceMusic> entityList;
                            danceMusicData = gson.fromJson(response, DanceMusicData.class);
                            // A non-"0" errno leaves the current list untouched; parse errors or
                            // null fields land in the catch and are only printed.
                            if (danceMusicData.getErrno().equals("0")){
                                entityList = danceMusicData.response;
                                if (entityList.size()>0){
                                    // Replaces rather than appends, and resets currentPage so the
                                    // next load-more asks for page 2.
                                    danceMusicList.clear();
                                    danceMusicList.addAll(entityList);
                                    notifyDataSetChanged();
                                    currentPage = 1;
                                }else{
                                    // An empty first page turns off the footer's loading state and
                                    // redraws the last adapter row, where the footer sits.
                                    adapter.setLoading(false);
                                    StringUtil.getSnackbar(recyclerView,"没有更多啦～");
                                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Treats a result smaller than the requested page size of 50 as the last page: 30 items turn
     * the adapter's loading footer off, while exactly 50 leave it on so load-more can fetch page
     * 2. It then redraws the whole list.
     */
    private void notifyDataSetChanged() {
        if (danceMusicList.size() < 50) {
            adapter.setLoading(false);
            refreshLayout.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // When another request is running or the adapter reports no more pages, the else branch
        // only switches the adapter's loading state off.
        if(adapter.canLoadMore() && !loading){
            loading = true;
            adapter.setLoading(true);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            // Captures the page at request time; the reply is merged only if currentPage still
            // equals it, and page + 1 is requested, so currentPage 1 asks for page=2.
            final int page = currentPage;
            RequestParams params=new RequestParams();
            params.addHeader(GlobalContanst.COOKIE, "_uauth="+ PreUtils.getString(mActivity, "_uauth", "")+";"+PreUtils.getString(mActivity, "device", ""));
            new HttpUtils().send(HttpRequest.HttpMethod.GET, danceMusicUrl+"&page=" + (page + 1) +"&pagesize=50",params ,new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DanceMusicData danceMusicData;
                    // Cleared before parsing, so an exception inside the try still lets later
                    // load-more calls through.
                    loading = false;
                    try {
                        danceMusicData = gson.fromJson(responseInfo.result, DanceMusicData.class);
                        // When errno is not "0" or the page is stale, nothing is merged, and the
                        // footer is reset, as only one load-more runs at a time.
                        if (danceMusicData.getErrno().equals("0")&& currentPage == page){
                            List<DanceMusicData.DanceMusic> entityList = danceMusicData.response;
                            if(entityList.size()>0){
                                loading = false;
                                danceMusicList.addAll(entityList);
                                adapter.setLoading(false);
                                // The inserted range starts at the old size: with 50 rows and 50
                                // new ones, rows 50 to 99 are announced, without redrawing the
                                // existing rows.
                                adapter.notifyItemRangeInserted(
                                        danceMusicList.size() - entityList.size(), entityList.size());
                                currentPage++;
                            }else{
                                loading = false;
                                adapter.setLoading(false);
                                StringUtil.getSnackbar(recyclerView,"没有更多啦～");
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

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Resets both the guard and the footer; currentPage is unchanged, so the next
                    // scroll asks for the same page again.
                    loading = false;
                    StringUtil.getSnackbar(refreshLayout, mActivity.getString(R.string.network_error));
                    adapter.setLoading(false);
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
            });
        }else{
            adapter.setLoading(false);
        }
    }

    /**
     * Opens DanceMusicListActivity with the tapped entry, looked up by position in the shared
     * list, as the "danceMusic" extra, then plays a left-slide transition.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(mActivity, DanceMusicListActivity.class);
        DanceMusicData.DanceMusic danceMusic = danceMusicList.get(position);
        intent.putExtra("danceMusic", danceMusic);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onClick(View v) {

    }
}
