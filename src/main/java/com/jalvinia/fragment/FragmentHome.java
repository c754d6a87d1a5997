/*
 * Shows the home list in a pull-to-refresh XListView, first from a JSON reply saved in preferences
 * and then from the server. initData configures the list and calls parseJson on the cache, then
 * calls getDataForServer when the network is up, or shows a network-error toast when it is not.
 * Pull-to-refresh reruns getDataForServer. parseJson hides the progress bar, and only a code-0
 * reply with at least one entry replaces the adapter and becomes the new cache. Load-more is
 * handed off as a local "HOMELIST" broadcast, and local broadcasts scroll the list to the top or
 * stop its load-more state.
 */
package com.jalvinia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvinia.R;
import com.jalvinia.adapter.HomeAdapter;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

public class FragmentHome extends BaseFragment implements XListView.IXListViewListener {
    View mView;
    @ViewInject(R.id.recommend_list)
    XListView mXListView;
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;
    private LocalBroadcastManager updateProFileReciver;
    BroadcastReceiver updateReciver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver listens on the app-local bus; it is registered here and removed in
        // onDestroy.
        updateProFileReciver = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LISTVIEW_TOP");
        intentFilter.addAction("STOP_REFRESH");
        updateReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("LISTVIEW_TOP".equals(action)) {
                    mXListView.setSelection(0);
                } else if ("STOP_REFRESH".equals(action)) {
                    // STOP_REFRESH ends the footer's load-more state, not the pull-down refresh.
                    mXListView.stopLoadMore();
                }
            }
        };
        updateProFileReciver.registerReceiver(updateReciver, intentFilter);
    }

    @Override
    public View initViews() {
        mView = View.inflate(mActivity, R.layout.fragment_home, null);
        ViewUtils.inject(this, mView);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setAutoLoadEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setRefreshTime(StringUtil.getTime());
        String cacheJson = PreUtils.getString(mActivity, "home_response", "");
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            // Parsing the cached reply first gives content before the network answers, and the
            // fresh reply then replaces it.
            if (!StringUtil.isNull(cacheJson)) {
                parseJson(cacheJson);
            }
            getDataForServer();
        } else {
            if (!StringUtil.isNull(cacheJson)) {
                parseJson(cacheJson);
            }
            StringUtil.showToast(mActivity, mActivity.getString(R.string.network_error));
        }
    }

    public void getDataForServer() {
        LogUtil.e("url:" + GlobalContanst.HOME_LIST);
        // Same cookie layout as the other requests: "_uauth=" token, ";", device string.
        OkHttpUtils.get().url(GlobalContanst.HOME_LIST).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the progress bar is hidden here, because parseJson, which normally
                // hides it, is not reached.
                mProgressBar.setVisibility(View.GONE);
                mXListView.stopRefresh();
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("首页数据:" + response);
                mXListView.stopRefresh();
                parseJson(response);
            }
        });

    }

    public void parseJson(String response) {
        mProgressBar.setVisibility(View.GONE);
        try {
            HomeListBean showListBean = gson.fromJson(response, HomeListBean.class);
            // A non-zero code toasts the server message and keeps the current list and cache. Code
            // 0 with no entries changes neither.
            if (showListBean.getCode() == 0) {
                List<HomeListBean.DataEntity> dataEntityList = showListBean.getData();
                if (dataEntityList.size() > 0) {
                    // Saving only after both checks means the cache only ever holds a code-0 reply
                    // with entries, which is what initData replays offline.
                    PreUtils.setString(mActivity, "home_response", response);
                    mXListView.setAdapter(new HomeAdapter(mActivity, dataEntityList, mXListView));
                }
            } else {
                StringUtil.showToast(mActivity, showListBean.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        getDataForServer();
    }

    @Override
    public void onLoadMore() {
        // The fragment loads nothing itself; it only posts a local "HOMELIST" broadcast, and the
        // receiver above stops the load-more state when STOP_REFRESH arrives.
        Intent intent = new Intent("HOMELIST");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReciver != null) {
            updateProFileReciver.unregisterReceiver(updateReciver);
        }
    }
}
