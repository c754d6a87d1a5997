/*
 * Shows the photo entries from USER_PHOTO_LIST in a two-column grid, loading page 1 on creation
 * and appending further pages as the grid scrolls. initData wires the adapter, a
 * RecyclerViewLoadMoreListener and the refresh layout. onRefresh replaces userPhotos with page 1,
 * while onLoadMore requests currentPage + 1 and appends, snapshotting currentPage to ignore
 * replies that arrive after the paging state has moved. A tap opens an entry's photos in
 * PhotoViewActivity, and a long press asks for confirmation and deletes the entry through
 * USER_PHOTO_DELETE.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.jalvinia.R;
import com.jalvinia.activity.PhotoViewActivity;
import com.jalvinia.adapter.MyPhotoAdapter;
import com.jalvinia.bean.NetUserPhotoData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.HeaderViewPagerPager;
import com.jalvinia.weight.RecyclerViewLoadMoreListener;
import com.jalvinia.weight.RefreshLayoutUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyPublishPhotoPager extends HeaderViewPagerPager implements MyPhotoAdapter.OnItemClickLitener, RecyclerViewLoadMoreListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    View view;
    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Flattened photo URLs of the entries from the latest loaded page; each load clears it first,
     * so it holds one page at a time.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * Last page merged into userPhotos: 0 before any load, 1 after a refresh, incremented by each
     * appended page.
     */
    private int currentPage = 0;
    MyPhotoAdapter adapter;
    GridLayoutManager mLayoutManager;
    List<NetUserPhotoData.NetUserPhoto> userPhotos = new ArrayList<>();
    /**
     * The creating activity, used as the context for the viewer intent and the delete dialog.
     */
    private Context mContext;

    public MyPublishPhotoPager(Activity activity) {
        super(activity);
        mContext = activity;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    //加载布局
    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.base_recyclerview, null);
        // Fills the @ViewInject fields; they stay null until this runs, so initData depends on
        // initViews having run first.
        ViewUtils.inject(this, view);
        return view;
    }

    //加载数据
    @Override
    public void initData() {
        progressBar.setVisibility(View.GONE);
        // The pull gesture is switched off; the layout is still passed to RefreshLayoutUtils below
        // and its spinner is still toggled by the requests.
        refreshLayout.setEnabled(false);
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new MyPhotoAdapter(userPhotos, mActivity);
        recyclerView.setAdapter(adapter);
        // Load-more listener given the grid layout manager, this pager as callback and 20 as its
        // size argument.
        recyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener(mLayoutManager, this, 20));
        RefreshLayoutUtils.initOnCreate(refreshLayout, this);
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
        }
        adapter.setOnItemClickLitener(this);
    }

    //刷新
    @Override
    public void onRefresh() {
        RequestParams params = new RequestParams();
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""));
        // Uses the utils instance that is not created locally here; expiry 0 keeps xUtils from
        // serving this GET from its response cache.
        utils.configCurrentHttpCacheExpiry(0);
        utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.USER_PHOTO_LIST + "?page=1&pagesize=" + GlobalContanst.PAGE_SIZE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    NetUserPhotoData mUserPhotoData = new Gson().fromJson(responseInfo.result, NetUserPhotoData.class);
                    if (mUserPhotoData != null) {
                        if (mUserPhotoData.response != null) {
                            List<NetUserPhotoData.NetUserPhoto> entityList =  mUserPhotoData.response;
                            // An empty first page leaves the grid and currentPage unchanged.
                            if (entityList.size() > 0) {
                                userPhotos.clear();
                                userPhotos.addAll(entityList);
                                photoUrls.clear();
                                // Concatenates each entry's photos list, e.g. entries holding 3
                                // and 2 photos give 5 URLs.
                                for (NetUserPhotoData.NetUserPhoto urls : entityList) {
                                    photoUrls.addAll(urls.photos);
                                }
                                adapter.notifyDataSetChanged();
                                // Resetting to 1 makes the next load-more ask for page 2 and makes
                                // an older in-flight load-more fail its page check.
                                currentPage = 1;
                            }
                        }
                    }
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

    //上拉加载
    @Override
    public void onLoadMore() {
        // Without network, or when the adapter reports nothing more to load, the call returns with
        // no request and no message.
        if (adapter.canLoadMore() && NetWorkUtil.isNetworkAvailable(mActivity)) {
            refreshLayout.setRefreshing(true);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            // Snapshot for this request: with currentPage 2 the URL asks for page 3, and the reply
            // is merged only if currentPage is still 2.
            final int page = currentPage;
            RequestParams params = new RequestParams();
            params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""));
            utils.configCurrentHttpCacheExpiry(0);
            utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.USER_PHOTO_LIST + "?page=" + (page + 1) + "&pagesize=" + GlobalContanst.PAGE_SIZE, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The spinner stops before parsing, so it is reset for stale and unparsable
                    // replies too.
                    refreshLayout.setRefreshing(false);
                    try {
                        NetUserPhotoData mUserPhotoData = new Gson().fromJson(responseInfo.result, NetUserPhotoData.class);
                        if (mUserPhotoData != null) {
                            if (currentPage == page) {
                                List<NetUserPhotoData.NetUserPhoto> entityList = mUserPhotoData.response;
                                if (entityList.size() > 0) {
                                    userPhotos.addAll(entityList);
                                    photoUrls.clear();
                                    for (NetUserPhotoData.NetUserPhoto urls : entityList) {
                                        photoUrls.addAll(urls.photos);
                                    }
                                    // The inserted range starts at the old size: 20 entries plus 6
                                    // new ones announce positions 20 to 25.
                                    adapter.notifyItemRangeInserted(userPhotos.size() - entityList.size(), entityList.size());
                                    currentPage++;
                                } else {
                                    // An empty page clears the adapter's loading state and redraws
                                    // its last position; currentPage is not advanced.
                                    adapter.setLoading(false);
                                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    refreshLayout.setRefreshing(false);
                    // On failure the spinner is stopped, and the last position is redrawn only if
                    // currentPage still matches the snapshot.
                    if (currentPage == page) {
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores positions outside userPhotos and entries without photos.
        if (userPhotos != null && userPhotos.size() > position) {
            NetUserPhotoData.NetUserPhoto photo = userPhotos.get(position);
            if (photo.photos.size() > 0) {
                Intent multi = new Intent(mContext, PhotoViewActivity.class);
                // Passes the entry's whole photos list under "bundle_img_url".
                multi.putExtra("bundle_img_url", photo.photos);
                multi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(multi);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        if (userPhotos != null && userPhotos.size() > position) {
            final NetUserPhotoData.NetUserPhoto photo = userPhotos.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("确定删除?");
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Deletes by the entry's id and the position captured when the dialog was
                    // built.
                    delNetImage(photo.id, position);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void delNetImage(int pid, final int position) {
        // Progress dialog shown for the request; both callbacks close it.
        StringUtil.showDialog(mActivity, "正在删除...");
        Log.d("photo_pager", "id = " + pid);
        RequestParams params = new RequestParams();
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""));
        params.addQueryStringParameter("photo_id", "" + pid);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.USER_PHOTO_DELETE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                StringUtil.closeDialog();
                StringUtil.showToast(mActivity, "删除成功！");
                // Removes the row at the captured position as soon as the request succeeds; the
                // response body is not read.
                userPhotos.remove(position);
                adapter.notifyItemRemoved(position);
                // Rebinds rows from position onward so each shifted row gets its new position.
                adapter.notifyItemRangeChanged(position, userPhotos.size());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the dialog is closed; the grid keeps the entry.
                StringUtil.closeDialog();
            }
        });
    }

}
