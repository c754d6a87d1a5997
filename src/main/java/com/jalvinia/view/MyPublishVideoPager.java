/*
 * Shows the signed-in user's published videos in a two-column grid that fills from a paged list
 * endpoint. A first-page load replaces the shared list `mVideoList`, and each load-more appends
 * the next page to it. Item taps open the player, and long presses offer deletion. The sync button
 * opens a dialog that either syncs or revokes the video, and then reloads the first page. Every
 * request sends the same cookie header, built from the stored `_uauth` and `device` preferences,
 * and each response is parsed as JSON whose zero code means success.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.R;
import com.jalvinia.adapter.UploadVideoListAdapter;
import com.jalvinia.bean.PubVideoBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.CustomBaseDialog;
import com.jalvinia.weight.HeaderViewPagerPager;
import com.jalvinia.weight.RecyclerViewLinearListener;
import com.jalvinia.weight.RefreshLayoutUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布视频
 */
public class MyPublishVideoPager extends HeaderViewPagerPager implements UploadVideoListAdapter.OnItemClickLitener , RecyclerViewLinearListener.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener{
    @ViewInject(R.id.recycler)
     private RecyclerView recyclerView;
    @ViewInject(R.id.swipe_refreshLayout)
     SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.network_error)
    View view;
    @ViewInject(R.id.empty_layout)
    RelativeLayout emptyLayout;
    /**
     * Built in `initData` over `mVideoList`; every change to that list below is followed by a
     * notify call on this adapter.
     */
    UploadVideoListAdapter adapter;
    GridLayoutManager mLayoutManager;
    /**
     * Last first-page response from `getMyVideo`, kept so that `onSycnClick` can read
     * `join_team_msg` from it.
     */
    PubVideoBean mVideoData;
    /**
     * True while a load-more request is in flight, so that scroll events cannot start a second
     * overlapping request.
     */
    boolean loading;
    /**
     * Index of the last page appended: 0 after a first-page load, and increased by one for each
     * non-empty load-more page.
     */
    int currentPage=0;
    public MyPublishVideoPager(Activity activity) {
        super(activity);
    }
    List<PubVideoBean.PubVideo.VideoEntity> mVideoList=new ArrayList<>();
    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.publish_listview, null);
        // Binds the `@ViewInject` fields from the inflated layout, so it must run before
        // `initData` touches `recyclerView` or `refreshLayout`.
        ViewUtils.inject(this, view);


        return view;
    }

    @Override
    public void initData() {
        // The pull gesture is switched off, so loads start only from code: the call below when the
        // network is available, and the reloads after a sync or revoke.
        refreshLayout.setEnabled(false);
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new UploadVideoListAdapter(mVideoList, mActivity);
        recyclerView.setAdapter(adapter);
        // Scrolling near the end of the grid calls back into `onLoadMore` on this pager.
        recyclerView.addOnScrollListener(new RecyclerViewLinearListener(mLayoutManager, this,20));
        RefreshLayoutUtils.initOnCreate(refreshLayout,this);
        if (NetWorkUtil.isNetworkAvailable(mActivity)){
            RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
        }
        adapter.setOnItemClickLitener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped row is opened only when its `is_play()` flag is set; otherwise the tap does
        // nothing.
        final PubVideoBean.PubVideo.VideoEntity videoInfo=mVideoList.get(position);
        if(videoInfo.is_play()){
            BasePromote.toPlayVideo(mActivity, String.valueOf(videoInfo.getId()), videoInfo.is_icon);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        final  PubVideoBean.PubVideo.VideoEntity videoInfo=mVideoList.get(position);
        new MaterialDialog.Builder(mActivity)
                .content("确定删除这个视频？")
                .positiveText("删除")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The entity's `id` string must parse as an int, or `parseInt` throws
                        // here. The position is the one captured at long-press time.
                        deleteVideo(Integer.parseInt(videoInfo.id),position);
                    }
                }).build().show();

    }

    @Override
    public void onRefresh() {
        getMyVideo();
    }
    public void getMyVideo() {
        // Always requests page 0 with `PAGE_SIZE` items, so a refresh starts over rather than
        // continuing from `currentPage`.
        OkHttpUtils.get().url(GlobalContanst.USER_VIDEO_LIST+"?pgstart=0&pgoffset="+GlobalContanst.PAGE_SIZE)
        .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "")
                + ";" + PreUtils.getString(mActivity, "device", ""))
        .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("dance_video:"+response);
                try {
                    mVideoData=gson.fromJson(response,PubVideoBean.class);
                    // A non-zero code leaves the list untouched and stops the spinner.
                    if (mVideoData.getCode()==0){
                        List<PubVideoBean.PubVideo.VideoEntity> entityList=mVideoData.getData().getVideo();
                        if (entityList.size()>0){
                            mVideoList.clear();
                            // the list now holds only the first page again
                            currentPage=0;
                            mVideoList.addAll(entityList);
                            notifyDataSetChanged();
                            adapter.isJointeam(mVideoData.getData().join_team);
                            refreshLayout.setRefreshing(false);
                        }else {
                            refreshLayout.setRefreshing(false);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                    }else {
                        refreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onLoadMore() {
        // The request starts only when the adapter allows more, the network is up and no other
        // load-more is running.
        if (adapter.canLoadMore() && NetWorkUtil.isNetworkAvailable(mActivity) && !loading) {
            refreshLayout.setRefreshing(true);
            loading = true;
            // Redraws the adapter's last row now that `loading` is set. The failure paths below
            // redraw that row again after `loading` is cleared.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            // The page counter is captured here so that the callbacks can tell whether it changed
            // while the request was pending. With `currentPage` at 0, this requests `pgstart=1`.
            final int page = currentPage;
            OkHttpUtils.get().url(GlobalContanst.USER_VIDEO_LIST+"?pgstart="+(page+1)+"&pgoffset="+GlobalContanst.PAGE_SIZE)
                    .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "")
                            + ";" + PreUtils.getString(mActivity, "device", ""))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    refreshLayout.setRefreshing(false);
                    StringUtil.showToast(mActivity, "请求失败");
                    // `loading` is cleared only if no page was appended, and no refresh reset the
                    // counter, since this request began.
                    if (currentPage == page) {
                        loading = false;
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                }

                @Override
                public void onResponse(String response) {
                    refreshLayout.setRefreshing(false);
                    // Parsed into a local, so a later page never replaces the first-page data that
                    // `onSycnClick` reads.
                    PubVideoBean mVideoData;
                    try {
                        mVideoData=gson.fromJson(response,PubVideoBean.class);
                        if (mVideoData.getCode()==0){
                            List<PubVideoBean.PubVideo.VideoEntity> entityList=mVideoData.getData().getVideo();
                            if (entityList.size()>0){
                                loading = false;
                                mVideoList.addAll(entityList);
                                // Inserts only the new range. For example, 20 rows plus a 20-row
                                // page gives size 40, so the range starts at 20 with a count of
                                // 20.
                                adapter.notifyItemRangeInserted(mVideoList.size() - entityList.size(), entityList.size());
                                // Increased only here, so an empty page or an error leaves the
                                // next request aimed at the same page.
                                currentPage++;
                            }else {
                                // An empty page still clears `loading`, so a later scroll can ask
                                // for the same page again.
                                loading = false;
                                refreshLayout.setRefreshing(false);
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }

                        }else {
                            loading = false;
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loading = false;
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                }
            });
        }
    }
    private void notifyDataSetChanged(){
        // With fewer than 20 rows, the spinner is stopped before the full redraw.
        if (mVideoList.size()<20){
            refreshLayout.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();
    }
    public void deleteVideo(int uid, final int position) {
        OkHttpUtils.get().url(GlobalContanst.USER_UPLOAD_VIDEO_DELETE+"?video_id="+uid)
                .addHeader(GlobalContanst.COOKIE, "_uauth="+ PreUtils.getString(mActivity, "_uauth", "")
                + ";"+PreUtils.getString(mActivity, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Removes the row at the position captured when the dialog opened, only when
                    // `errno` reads `"0"` as a string. The server's `msg` is toasted whatever the
                    // outcome.
                    if (jsonObject.getString("errno").equals("0")){
                        mVideoList.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                    StringUtil.showToast(mActivity, jsonObject.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSycnClick(View view, int position) {
        final PubVideoBean.PubVideo.VideoEntity videoEntity=mVideoList.get(position);
        String desp;
        // `isShow_sync_team()` picks the action: when it is true, the confirm text is the server's
        // `join_team_msg` and the right button syncs; when it is false, the right button revokes.
        if (videoEntity.isShow_sync_team()){
            // Reads `mVideoData`, which holds the latest first-page response.
            desp=mVideoData.getData().getJoin_team_msg();
        }else {
            desp="确定撤销吗?";
        }
        CustomBaseDialog dialog=new CustomBaseDialog(mActivity, desp, 0, "确定", "取消");
        dialog.setOnItemClickLitener(new CustomBaseDialog.OnItemClickLitener() {
            @Override
            public void onLeftClick(View view) {

                }

            @Override
            public void onRightClick(View view) {
                if (videoEntity.isShow_sync_team()){
                    syncVideo(videoEntity.getId());
                }else {
                    revocationVideo(videoEntity.getId());
                }
            }

        });
        dialog.show();
        // Touching outside the dialog does not dismiss it, so the user must choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void syncVideo(String videoId) {
        // Sends the single video id as the `video_ids` form field in a POST request.
        OkHttpUtils.post().url(GlobalContanst.SYNC_VIDEO)
                .addHeader(GlobalContanst.COOKIE, "_uauth="+ PreUtils.getString(mActivity, "_uauth", "")
                        + ";"+PreUtils.getString(mActivity, "device", "")).addParams("video_ids",videoId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getInt("code") == 0){
                        // On code 0, the first page is loaded again so that the row shows its new
                        // sync state; otherwise the list stays as it was.
                        RefreshLayoutUtils.refreshOnCreate(refreshLayout,MyPublishVideoPager.this);
                    }
                    StringUtil.showToast(mActivity, jsonObject.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void revocationVideo(String videoId) {
        // Same request shape as `syncVideo`, sent to the revocation endpoint.
        OkHttpUtils.post().url(GlobalContanst.REVOCATION_VIDEO)
                .addHeader(GlobalContanst.COOKIE, "_uauth="+ PreUtils.getString(mActivity, "_uauth", "")
                        + ";"+PreUtils.getString(mActivity, "device", "")).addParams("video_ids",videoId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("revocationVideo:"+response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getInt("code") == 0){
                        // A successful revoke also reloads the first page, which resets
                        // `currentPage` to 0 once the response arrives.
                        RefreshLayoutUtils.refreshOnCreate(refreshLayout,MyPublishVideoPager.this);
                    }
                    StringUtil.showToast(mActivity, jsonObject.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public View getScrollableView() {
        // Hands the grid to the `HeaderViewPagerPager` base class as this pager's scrolling view.
        return recyclerView;
    }
}
