/*
 * Lists dance music results for a keyword, loaded page by page from SEARCH_DANCE_MUSIC. Setup
 * waits until preLoad sees both inherited flags, isPrepared and isVisible, set. It then builds the
 * list, an adapter over the shared data list, and a scroll listener that asks for the next page.
 * search(String) stores the keyword and starts a refresh only after that setup. Each request's
 * callback adds or replaces rows, updates the adapter's can-load-more flag, chooses the page state
 * and clears isLoadMore.
 */
package com.jalvinia.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.jalvinia.R;
import com.jalvinia.fragment.searchbasefragment.SearchBaseFragment;
import com.jalvinia.fragment.searchlistener.RecyclerOnScrollListener;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class SearchDanceMusicFragment extends SearchBaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String keyword;
    /**
     * The list is shared with the adapter and is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private ArrayList<Map<String, String>> data;
    private SearchMusicAdapter adapter;
    /**
     * The zero-based page index sent as pgstart. A refresh resets it to 0 and each load-more adds
     * 1.
     */
    private int page;
    /**
     * Set while a load-more request is in flight. Every search(boolean) call, including a refresh,
     * is dropped while it is set.
     */
    private boolean isLoadMore;

    public void search(String keyword){
        this.keyword = keyword;
        // preLoad clears isPrepared, so !isPrepared together with a non-null adapter means the
        // list is set up. A keyword that arrives earlier is only stored, and preLoad's first
        // search(true) uses it.
        if(!isPrepared && adapter != null){
            search(true);
        }
    }

    @Override
    protected void preLoad() {
        if (isPrepared && isVisible) {
            // Clearing the flag first stops later visibility changes from building a second
            // adapter and scroll listener.
            isPrepared = false;
            //在这里请求网络数据
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            data = new ArrayList<>();
            adapter = new SearchMusicAdapter(getContext(), data);
            recyclerView.setAdapter(adapter);
            //添加监听
            recyclerView.addOnScrollListener(new RecyclerOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    search(false);
                }
            });
            //请求数据
            search(true);
        }
    }

    private void search(boolean isRefresh) {

        if(!isLoadMore){
            // Only a load-more sets the busy flag; a refresh leaves it false.
            boolean flag = !isRefresh;
            if(flag){
                //加载更多时，标记为正在加载
                isLoadMore = true;
            }

            if(isRefresh){
                // A refresh re-enables paging so it can start again after a previous end of
                // results.
                if(null != adapter){
                    //设置从头开始查询
                    adapter.setCanLoadMore(true);
                }
            }
            // Once the server has run out of rows, no request is sent, and the flag is reset so a
            // later refresh is not blocked.
            if(!adapter.isCanLoadMore()){
                //服务端已经无数据
                isLoadMore = false;
            }else{
                //有数据
                if(isRefresh){
                    page = 0;
                    showPage(1);
                }else{
                    // The page is advanced before the request, so load-more calls ask for pages 1,
                    // 2 and so on.
                    page++;
                }
                // Example: page 2 gives "?pgstart=2&pgoffset=" followed by PAGE_SIZE.
                String url = GlobalContanst.SEARCH_DANCE_MUSIC + "?pgstart=" + page + "&pgoffset=" + GlobalContanst.PAGE_SIZE;
                //将keyword进行encode处理，防止被特殊符号干扰
                try {
                    // Encoding keeps special characters from breaking the query; for example "a
                    // b&c" becomes "a+b%26c". A null keyword is sent as the text "null" because of
                    // String.valueOf.
                    url += "&keyword="+ URLEncoder.encode(String.valueOf(keyword), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    url += "&keyword="+ keyword;
                }
                LogUtil.e("videoPager-getDataForServer:"+url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addHeader(
                                GlobalContanst.COOKIE,
                                "_uauth" + "="
                                        + PreUtils.getString(getActivity(), "_uauth", "") + ";"
                                        + PreUtils.getString(getActivity(), "device", ""))
                        .build()
                        .execute(new StringCallback() {
                            // The error page appears only when nothing has loaded yet; otherwise
                            // the rows stay and a snackbar reports the failure.
                            @Override
                            public void onError(Request request, Exception e) {
                                //第一次加载时出现网络错误
                                if (data.size() == 0) {
                                    //显示失败页面
                                    showPage(2);
                                } else {
                                    showPage(4);
                                    StringUtil.getSnackbar(recyclerView, getActivity().getString(R.string.network_error));
                                }
                                // Clearing the flag lets the next scroll retry.
                                isLoadMore = false;

                            }

                            @Override
                            public void onResponse(String response) {
                                recyclerView.setVisibility(View.VISIBLE);
                                // The reply is read as a list of maps. Its first map carries
                                // "code", "msg" and a nested "data" list.
                                ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                                if (listMapByJson.size() > 0) {

                                    Map<String, String> map = listMapByJson.get(0);
                                    if ("0"
                                            .equals(map.get("code"))) {
                                        String datas = map.get("data");
                                        ArrayList<Map<String, String>> dataList = JsonUtils.getListMapByJson(datas);
                                        // Old rows are cleared only after a successful refresh
                                        // reply, so a failed refresh keeps them.
                                        if (isRefresh) {
                                            data.clear();
                                        }
                                        // A page shorter than PAGE_SIZE ends paging. A full page
                                        // keeps paging on, so the end shows up only when the next
                                        // page is short or empty.
                                        if (dataList.size() > 0) {
                                            data.addAll(dataList);
                                            //根据获取到的数据量设置下一次查询是否能查询
                                            if (dataList.size() < GlobalContanst.PAGE_SIZE) {
                                                //本次查询的数据小于分页数时，可以设置下一次不能在查询
                                                adapter.setCanLoadMore(false);
                                            } else {
                                                adapter.setCanLoadMore(true);
                                            }
                                            showPage(4);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page with rows already shown keeps those
                                            // rows and just stops further loading.
                                            if(data.size() == 0){
                                                //data.size()为0，说明没有数据
                                                showPage(3);
                                            }
                                            adapter.setCanLoadMore(false);
                                        }
                                        isLoadMore = false;
                                        // Returning here skips the shared tail below, which
                                        // handles the failure paths.
                                        return;
                                    } else {
                                        Toast.makeText(getContext(),
                                                map.get("msg"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Reached when the code is not "0" or the reply parses to an empty
                                // list. Either case ends paging, and it shows the empty state on a
                                // refresh or when nothing is loaded.
                                isLoadMore = false;
                                if(data.size() == 0 || isRefresh){
                                    //data.size()为0，说明没有数据
                                    //或者是刷新数据，则显示空页面
                                    showPage(3);
                                }
                                adapter.setCanLoadMore(false);
                            }
                        });
            }
        }

    }

    @Override
    protected void reloadData() {

    }

    @Override
    protected View initContentView() {
        View view = View.inflate(getContext(), R.layout.fragment_search_team, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // The pull-to-refresh gesture is disabled, so new results come only from search(String)
        // and scrolling.
        swipeRefreshLayout.setEnabled(false);
        return view;
    }
}
