/*
 * Shows a team's photos in a two-column vertical grid, loading them page by page over HTTP and
 * flattening each returned entry's photo URLs into one list of strings. initViews inflates the
 * layout and fills the injected view fields, which initData and getData then use, so it has to run
 * first. initData requests page 1 and installs refresh and scroll listeners. The getData callback
 * appends URLs to mPhotoList, records the page count, and builds the adapter on the first
 * non-empty load or notifies it on later ones. Reaching the last item while idle requests the next
 * page while index stays within pageCount, and tapping a photo opens a viewer with the whole list.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvinia.R;
import com.jalvinia.activity.PhotoViewActivity;
import com.jalvinia.adapter.TeamPhotoListAdapter;
import com.jalvinia.bean.NetDanceTeamPhotoData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.Utils;
import com.jalvinia.weight.HeaderViewPagerPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class DanceTeamPhotoPager extends HeaderViewPagerPager implements TeamPhotoListAdapter.OnItemClickLitener {

    @ViewInject(R.id.recycler)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout mSwipeContainer;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;

	TeamPhotoListAdapter mPhotoAdapter;
    GridLayoutManager mLayoutManager;

    View view;
    /**
     * Position of the last visible grid item, updated by onScrolled and compared with the item
     * count to detect the bottom of the list.
     */
    int lastVisibleItem = 0;
    /**
     * Page number of the latest scroll-triggered request; it starts at 1 to match the initial
     * getData(1), is raised before each request and is lowered again on failure.
     */
    int index = 1;
    /**
     * True until a successful non-empty page builds the adapter; refresh sets it back so the next
     * success builds a new adapter over the refilled list.
     */
    boolean isFirstLoad = true;

    /**
     * Flat URL list behind the grid; adapter positions index it directly, and the viewer receives
     * all of it.
     */
    ArrayList<String> mPhotoList = new ArrayList<String>();

    /**
     * Set from the response's page info; it stays 0 until a page carrying page info arrives, so no
     * scroll-triggered page can load before then.
     */
    private int pageCount;

    private String mUrl;
    private String teamId;

    public DanceTeamPhotoPager(Activity activity, int id) {
        super(activity);
        teamId = String.valueOf(id);

        // getData appends "&page=" and "&pagesize=" to this base URL.
        mUrl = GlobalContanst.TEAM_PHOTO_LIST + teamId;
        LogUtil.e("mURL" + mUrl);
    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.base_recyclerview, null);
        ViewUtils.inject(this, view);
        return view;
    }

	@Override
    public void initData() {

		// Turns off the pull gesture; getData still shows the spinner itself with setRefreshing.
		mSwipeContainer.setEnabled(false);

        // column = 2
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeContainer.setColorSchemeResources(R.color.accent, R.color.blue_primary);
        // mPhotoAdapter stays null until this first response succeeds, and the scroll listener's
        // try/catch absorbs the exception its getItemCount call throws before then.
        getData(1);

        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Without a network connection a refresh does nothing, so the list keeps its
                // current contents.
                if (NetWorkUtil.isNetworkAvailable(mActivity)) {
                    lastVisibleItem = 0;
                    isFirstLoad = true;
                    if (mPhotoList.size() > 0) {
                        mPhotoList.clear();
                    }
                    getData(1);

                    // Jumps back to the top, because the cleared list is refilled from page 1.
                    mRecyclerView.scrollToPosition(0);
                }
            }
        });

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // An empty adapter gets the same network-error snackbar as a lost connection.
                    if (!NetWorkUtil.isNetworkAvailable(mActivity)
                            || mPhotoAdapter.getItemCount() == 0) {
                        StringUtil.getSnackbar(view, mActivity.getString(R.string.network_error));
                    } else {

                        // 如果新状态为0，屏幕停止，最后一项+1 等于条目数时到底部
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mPhotoAdapter.getItemCount()) {

                            // The increment happens before the bound check: with pageCount 3, once
                            // page 3 has loaded, the next bottom hit raises index to 4 and sends
                            // no request.
                            index++;

                            if (index <= pageCount) {
                                getData(index);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For 20 items the last row shows position 19, and 19 + 1 == 20 marks the bottom
                // once scrolling goes idle.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });

        Utils.recyBug(mRecyclerView, mSwipeContainer);
    }

    /**
     * Shows both the progress bar and the refresh spinner, then sends a GET whose cookie header is
     * built from the stored "_uauth" and "device" preferences.
     */
    public void getData(int index) {
        progressBar.setVisibility(View.VISIBLE);
        mSwipeContainer.setRefreshing(true);
        RequestParams params = new RequestParams();
        params.addHeader(
                GlobalContanst.COOKIE,
                "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";"
                        + PreUtils.getString(mActivity, "device", ""));

        // For page 2 the URL becomes mUrl + "&page=2&pagesize=" + PAGE_SIZE.
        utils.send(HttpRequest.HttpMethod.GET,
                mUrl + "&page=" + index + "&pagesize=" + GlobalContanst.PAGE_SIZE, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Hidden on every successful HTTP response, including ones whose errno
                        // reports an error.
                        progressBar.setVisibility(View.GONE);
                        String result = responseInfo.result;
                        LogUtil.e("result-photo" + result);

                        try {
                            NetDanceTeamPhotoData mPhotoData = gson.fromJson(result,
                                    NetDanceTeamPhotoData.class);

                            // A nonzero errno stops the refresh spinner and shows the error
                            // message.
                            if (mPhotoData.getErrno().equals("0")) {
                                // A null or empty response leaves the list unchanged, resets
                                // lastVisibleItem and stops the spinner.
                                if (mPhotoData.response != null && mPhotoData.response.size() != 0) {

                                    ArrayList<NetDanceTeamPhotoData.TeamPhotoList> entityList = mPhotoData.response;
                                    for (NetDanceTeamPhotoData.TeamPhotoList v : entityList) {
                                        if (v != null) {
                                            // Each entry adds all its photos, so one page of
                                            // entries can add more URLs than the page size.
                                            for (String url : v.getPhotos()) {
                                                mPhotoList.add(url);
                                            }

                                        }
                                    }

                                    if (mPhotoData.page != null) {
                                        // Overwritten by every page that carries page info.
                                        pageCount = mPhotoData.page.pagecount;
                                    }

                                    if (isFirstLoad) {
                                        mSwipeContainer.setRefreshing(false);
                                        // Later pages append to mPhotoList and call
                                        // notifyDataSetChanged instead of building a new adapter.
                                        mPhotoAdapter = new TeamPhotoListAdapter(mPhotoList, mActivity);
                                        mRecyclerView.setAdapter(mPhotoAdapter);
                                        mPhotoAdapter.setOnItemClickLitener(DanceTeamPhotoPager.this);
                                        isFirstLoad = false;
                                    } else {
                                        mSwipeContainer.setRefreshing(false);
                                        mPhotoAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    lastVisibleItem = 0;
                                    mSwipeContainer.setRefreshing(false);
                                }
                            } else {
                                mSwipeContainer.setRefreshing(false);
                                StringUtil.getSnackbar(mSwipeContainer, mActivity.getString(R.string.network_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Undoes the scroll increment so the next bottom hit asks for the same
                        // page again; the guard keeps index at 1 or above.
                        if (DanceTeamPhotoPager.this.index > 1) {
                            DanceTeamPhotoPager.this.index--;
                        }
                        progressBar.setVisibility(View.GONE);
                        error.printStackTrace();
                        StringUtil.getSnackbar(mSwipeContainer, mActivity.getString(R.string.network_error));
                        mSwipeContainer.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d("photo_pager", " img url : " + mPhotoList.get(position));
        Intent showImg = new Intent(mActivity, PhotoViewActivity.class);
        // Passes the whole list together with the tapped position, plus an empty intro text.
        showImg.putExtra("bundle_img_url", mPhotoList);
        showImg.putExtra("photo_list_position", position);
        showImg.putExtra("bundle_img_intro", "");
        showImg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(showImg);
    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }
}
