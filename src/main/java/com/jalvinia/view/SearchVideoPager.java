/*
 * Shows keyword search results as a two-column video grid that loads more pages as you scroll.
 * search() stores the keyword and starts a refresh through RefreshLayoutUtils. onRefresh requests
 * the first page and replaces the list. onLoadMore, called from the scroll listener, requests page
 * currentPage + 1 and appends it. Both paths share the list, the adapter and the page counter, and
 * refreshGeneration lets a load-more reply sent before a newer refresh be dropped. initViews must
 * run before initData, and both before search, because they inject and wire the views that later
 * calls use.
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
import com.jalvinia.adapter.SearchVideoAdapter;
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

public class SearchVideoPager extends BaseDetailPager implements
		RecyclerViewLinearListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, SearchVideoAdapter.OnItemClickLitener {

	@ViewInject(R.id.recycler)
	RecyclerView recyclerView;
	@ViewInject(R.id.progress)
	ProgressBar progressBarLoad;
	@ViewInject(R.id.load_progress)
	ProgressBar progressBar;
	@ViewInject(R.id.empty)
	ImageView empty;
	@ViewInject(R.id.swipe_refreshLayout)
	SwipeRefreshLayout refreshLayout;

	/**
	 * Last parsed reply, overwritten by each refresh and load-more callback.
	 */
	VideoListBean VideoListBean;
	SearchVideoAdapter videoAdapter;
	/**
	 * Backing list handed to the adapter and changed in place, so the adapter must be notified
	 * after every change.
	 */
	ArrayList<BaseVideoBean> mVideoList = new ArrayList<BaseVideoBean>();
	/**
	 * Keeps onLoadMore to one page request at a time; both load-more callbacks clear it first
	 * thing.
	 */
	boolean loading;
	GridLayoutManager mLayoutManager;
	/**
	 * Pages appended since the last refresh that returned items: 0 after such a refresh, so the
	 * next load-more sends pgstart=1, then pgstart=2 once that page arrives.
	 */
	private int currentPage = 0;//当前哪一页
	/**
	 * Bumped on each refresh that returns items. A load-more captures it at send time and discards
	 * its reply if it changed, e.g. sent at 3, a refresh then makes it 4, so the reply is ignored
	 * and older results are not appended to the new list.
	 */
	private int refreshGeneration = 0;
	private String keyword;
	String searchUrl;
	String type;
	boolean viewFlag;

	/**
	 * Query parameters are appended straight after searchUrl, so it must already end where a
	 * parameter can start; viewFlag is only passed on to the adapter.
	 */
	public SearchVideoPager(Activity activity, String searchUrl, boolean viewFlag) {
		super(activity);
		this.searchUrl = searchUrl;
		this.viewFlag=viewFlag;
	}

	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.base_recyclerview, null);
		ViewUtils.inject(this, view);
		// The paging flow never shows this indicator; load-more toggles progressBarLoad instead.
		progressBar.setVisibility(View.GONE);
		return view;
	}

	//子类必须实现初始化数据
	@Override
	public void initData() {
		mLayoutManager = new GridLayoutManager(mActivity,2);
		mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setBackgroundColor(Color.WHITE);
		videoAdapter = new SearchVideoAdapter(mVideoList, mActivity,viewFlag);
		recyclerView.setAdapter(videoAdapter);

		// Scrolling calls onLoadMore through this listener; 20 is the same count
		// notifyDataSetChanged checks.
		recyclerView.addOnScrollListener(new RecyclerViewLinearListener(mLayoutManager, this, 20));

		RefreshLayoutUtils.initOnCreate(refreshLayout, this);
		videoAdapter.setOnItemClickLitener(this);
		// Disables the pull gesture, so a refresh starts only through search().
		refreshLayout.setEnabled(false);
	}

	public void search(String keyword){
		this.keyword=keyword;
		// With no network the keyword is still stored, but nothing is requested and the current
		// results stay on screen.
		if(NetWorkUtil.isNetworkAvailable(mActivity)){
			RefreshLayoutUtils.refreshOnCreate(refreshLayout, this);
		}
	}

	private void notifyDataSetChanged() {
		// A first page under 20 items means no further pages, so the adapter's loading state is
		// switched off; with 20 or more it stays on for load-more.
		if (mVideoList.size() < 20) {
			videoAdapter.setLoading(false);
			refreshLayout.setRefreshing(false);
		}
		videoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		//如果没有更多直接返回
		if(!videoAdapter.canLoadMore()){
			return;
		}
		if(NetWorkUtil.isNetworkAvailable(mActivity)){
			if(!loading){
				loading=true;
				progressBarLoad.setVisibility(View.VISIBLE);
				// Rebinds the adapter's last position so it reflects the new loading state.
				videoAdapter.notifyItemChanged(videoAdapter.getItemCount() - 1);
				// Page and generation are captured now because the callbacks run later, after a
				// refresh may have changed both fields.
				final int page=currentPage;
				final int generation=refreshGeneration;
				// pgstart is one past the pages already appended, e.g. currentPage 2 gives
				// pgstart=3.
				String url = searchUrl +"pgstart="+ (page + 1) + "&pgoffset="+GlobalContanst.PAGE_SIZE;
				url=url+"&keyword="+keyword;
				LogUtil.e("onLoadMore:"+url);
				// The cookie header joins the stored _uauth and device preferences, each
				// defaulting to an empty string.
				OkHttpUtils.get().url(url).
						addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity,"_uauth","") + ";" + PreUtils.getString(mActivity,"device","")).
						build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						loading=false;
						progressBarLoad.setVisibility(View.GONE);
						// The spinner and last row are touched only if the page counter has not
						// moved since this request was sent.
						if (currentPage == page) {
							refreshLayout.setRefreshing(false);
							videoAdapter.notifyItemChanged(videoAdapter.getItemCount() - 1);
						}
						StringUtil.getSnackbar(recyclerView,mActivity.getString(R.string.network_error));
					}
					@Override
					public void onResponse(String response) {
						// The guard and indicator are reset before the generation check, so a
						// stale reply still frees the next load-more.
						loading=false;
						progressBarLoad.setVisibility(View.GONE);
						if (generation != refreshGeneration) {
							return;
						}
						try {
							VideoListBean =  gson.fromJson(response,VideoListBean.class);
							if (VideoListBean.getCode() == 0) {
								List<BaseVideoBean> entityList = VideoListBean.data;
								if (entityList.size() > 0) {
									loading=false;
									mVideoList.addAll(entityList);
									refreshLayout.setRefreshing(false);
									// The inserted range starts at the old size: 20 items plus 10
									// new gives size 30, start 20, count 10.
									videoAdapter.notifyItemRangeInserted(mVideoList.size() - entityList.size(),  entityList.size());
									// The page counter moves only when items arrived, so an empty
									// or failed page is asked for again with the same pgstart.
									currentPage++;
								} else {
									loading=false;
									refreshLayout.setRefreshing(false);
									StringUtil.getSnackbar(recyclerView,"没有更多了");
									videoAdapter.notifyItemChanged(videoAdapter.getItemCount() - 1);
								}
							} else {
								// A non-zero code shows the server message and leaves the list and
								// page counter unchanged.
								StringUtil.showToast(mActivity,VideoListBean.getMsg());
								videoAdapter.notifyItemChanged(videoAdapter.getItemCount() - 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							StringUtil.getSnackbar(recyclerView,mActivity.getString(R.string.network_error));
						}
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// position indexes mVideoList, the same list the adapter renders.
		BaseVideoBean videoInfo = mVideoList.get(position);
		BasePromote.toPlayVideo(mActivity, videoInfo.getId());
	}

	@Override
	public void onRefresh() {
		empty.setVisibility(View.GONE);
		// Always asks for the first page (pgstart=0), whatever currentPage is.
		String url = searchUrl + "pgstart=0&pgoffset="+GlobalContanst.PAGE_SIZE;
		url=url+"&keyword="+keyword;
		LogUtil.e("videoPager-getDataForServer:"+url);
		OkHttpUtils.get().url(url).
				addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity,"_uauth","") + ";" + PreUtils.getString(mActivity,"device","")).
				build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				refreshLayout.setRefreshing(false);
				empty.setVisibility(View.GONE);
				StringUtil.getSnackbar(recyclerView,mActivity.getString(R.string.network_error));
			}
			@Override
			public void onResponse(String response) {
				refreshLayout.setRefreshing(false);
				recyclerView.setVisibility(View.VISIBLE);
				try {
					VideoListBean = gson.fromJson(response,VideoListBean.class);
					if (VideoListBean.getCode() == 0) {
						// A missing or empty result shows the empty image in place of the grid.
						if (VideoListBean.data == null || VideoListBean.data.size() == 0) {
							empty.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
						} else {
							List<BaseVideoBean> entityList = VideoListBean.data;
							// The list is replaced, not merged. Only then is the page counter
							// reset and the generation bumped, which makes any load-more still in
							// flight discard its reply.
							mVideoList.clear();
							mVideoList.addAll(entityList);
							notifyDataSetChanged();
							currentPage = 0;
							refreshGeneration++;
						}
					} else {
						StringUtil.showToast(mActivity,VideoListBean.getMsg());
					}
				} catch (Exception e) {
					// Parse failures here are only logged; the spinner was already stopped above.
					e.printStackTrace();
				}
			}
		});
	}
}
