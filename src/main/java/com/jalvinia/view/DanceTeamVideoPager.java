/*
 * Shows a user's videos in a two-column grid that supports pull-to-refresh and load-more.
 * onRefresh fetches page 1 through OkHttpUtils and replaces the list, while onLoadMore fetches
 * page currentPage + 1 through xUtils and appends to it. One adapter is built in initData over
 * mVideoList, and both paths change that list in place and notify the adapter. Each load-more
 * request captures the page it started from and ignores its response if currentPage has moved on
 * by the time it arrives. Tapping a video starts playback by its id.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonSyntaxException;
import com.jalvinia.R;
import com.jalvinia.adapter.VideoGridAdapter;
import com.jalvinia.bean.Video;
import com.jalvinia.bean.VideoData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.HeaderViewPagerPager;
import com.jalvinia.weight.RecyclerViewLoadMoreListener;
import com.jalvinia.weight.RefreshLayoutUtils;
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

public class DanceTeamVideoPager extends HeaderViewPagerPager implements
		VideoGridAdapter.OnItemClickLitener,
		RecyclerViewLoadMoreListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private String mUrl;

	@ViewInject(R.id.recycler)
	private RecyclerView recyclerView;
	@ViewInject(R.id.swipe_refreshLayout)
	SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.load_progress)
	ProgressBar progressBar;

	VideoGridAdapter adapter;
	GridLayoutManager mLayoutManager;

	/**
	 * Last page merged into the list; it stays 0 until a refresh returns items, so the first
	 * load-more asks for page 1.
	 */
	private int currentPage = 0;

    ArrayList<Video> mVideoList = new ArrayList<Video>();
    Video videoInfo;

    public DanceTeamVideoPager(Activity activity, int id) {
        super(activity);
        mUrl = GlobalContanst.VIDEO_LIST + "?uid=" + id;
    }

    @Override
    public View initViews() {
        View view = View.inflate(mActivity, R.layout.base_recyclerview, null);

        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {

		// Hidden for the whole lifetime of this pager; the refresh layout's spinner shows loading
		// instead.
		progressBar.setVisibility(View.GONE);
		refreshLayout.setEnabled(false);
		mLayoutManager = new GridLayoutManager(mActivity,2);
		mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		adapter = new VideoGridAdapter(mVideoList, mActivity);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener(mLayoutManager, this, 20));
		RefreshLayoutUtils.initOnCreate(refreshLayout, this);

		if (NetWorkUtil.isNetworkAvailable(mActivity)) {
			// The first load starts only when a network connection is available; otherwise only a
			// toast is shown.
			RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
		}
		else {
			StringUtil.showToast(mActivity, mActivity.getString(R.string.network_error));
		}

		adapter.setOnItemClickLitener(this);
	}

	@Override
	public void onRefresh() {
		OkHttpUtils.get().url(mUrl + "&page=" + 1 + "&pagesize=" + GlobalContanst.PAGE_SIZE)
				.addHeader(GlobalContanst.COOKIE,
						"_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""))
				.build()
				.execute(new StringCallback() {


					@Override
					public void onError(Request request, Exception e) {
						refreshLayout.setRefreshing(false);
						StringUtil.getSnackbar(refreshLayout, mActivity.getString(R.string.network_error));
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e("舞队视频：" + response);
						refreshLayout.setRefreshing(false);
						VideoData mVideoData;
						try {
							mVideoData = gson.fromJson(response, VideoData.class);
						} catch (JsonSyntaxException e) {
							return;
						}
						if (mVideoData != null && "0".equals(mVideoData.getErrno())) {
							List<Video> entityList = mVideoData.response;
							// An empty first page keeps the old list and leaves currentPage as it
							// was.
							if (entityList.size() > 0) {
								mVideoList.clear();
								mVideoList.addAll(entityList);
								notifyDataSetChanged();
								// After the list is replaced, load-more asks for page 2, and any
								// older load-more whose captured page is not 1 is discarded.
								currentPage = 1;
							}
							// A short page means there is no more data: with a page size of 20, a
							// reply of 7 videos shows the snackbar.
							if (entityList.size() < GlobalContanst.PAGE_SIZE) {
								StringUtil.getSnackbar(progressBar, "没有更多啦");
							}
						}

					}
				});
	}

	private void notifyDataSetChanged() {

		// Stops the spinner only while fewer than 20 videos are shown.
		if (mVideoList.size() < 20) {
			refreshLayout.setRefreshing(false);
		}
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onLoadMore() {
		if (adapter.canLoadMore() && NetWorkUtil.isNetworkAvailable(mActivity)) {
			refreshLayout.setRefreshing(true);
			// Redraws the last item so it reflects the loading state.
			adapter.notifyItemChanged(adapter.getItemCount() - 1);
			// Captured so the callbacks can tell whether a refresh or another load changed
			// currentPage in the meantime.
			final int page = currentPage;
			RequestParams params = new RequestParams();
			params.addHeader(GlobalContanst.COOKIE,
					"_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", ""));

			utils.send(HttpRequest.HttpMethod.GET,
					mUrl + "&page=" + (page + 1) + "&pagesize=" + GlobalContanst.PAGE_SIZE,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							refreshLayout.setRefreshing(false);
							VideoData mVideoData;
							try {
								mVideoData = gson.fromJson(responseInfo.result, VideoData.class);
							} catch (JsonSyntaxException e) {
								mVideoData = null;
							}
							if (mVideoData != null && "0".equals(mVideoData.getErrno())) {
								// Example: with currentPage at 2 the request asks for page 3; if a
								// refresh sets currentPage to 1 before the reply arrives, the
								// reply is dropped.
								if (currentPage == page) {
									List<Video> entityList = mVideoData.response;
									if (entityList.size() > 0) {
										mVideoList.addAll(entityList);
										// Inserts at the old list size: 40 videos plus 20 new ones
										// gives the range starting at 40 with a count of 20.
										adapter.notifyItemRangeInserted(mVideoList.size() - entityList.size(), entityList.size());
										currentPage++;
									}
									else {
										// An empty page ends loading in the adapter and tells the
										// user there is nothing more.
										adapter.setLoading(false);
										StringUtil.getSnackbar(progressBar, "没有更多啦");
										adapter.notifyItemChanged(adapter.getItemCount() - 1);
									}
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failure that arrives after currentPage has changed is ignored.
							if (currentPage == page) {
								refreshLayout.setRefreshing(false);
								adapter.notifyItemChanged(adapter.getItemCount() - 1);
							}
						}
					}
			);
		}
		else {
			// The same network-error snackbar appears when there is no network and when
			// canLoadMore returns false.
			StringUtil.getSnackbar(refreshLayout, mActivity.getString(R.string.network_error));
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Keeps the tapped video and starts playback using its id as a string.
		videoInfo = mVideoList.get(position);

		BasePromote.toPlayVideo(mActivity, String.valueOf(videoInfo.getId()));
	}

	@Override
	public View getScrollableView() {
		return recyclerView;
	}
}
