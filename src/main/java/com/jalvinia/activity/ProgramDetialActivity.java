/*
 * Shows one program's page: a header with its image, title and description above a grid of its
 * videos, filled one page at a time from a server. initView builds the grid with an inflated
 * header, initListener wires clicks and the refresh spinner, and initData reads the endpoint and
 * id from the Intent and fetches the first page. getDataForServer fills both header and grid, and
 * onLoadNextPage, fired when the grid is scrolled to its end, appends further pages. Both requests
 * append to the shared mVideoList and push it to the same adapter.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.adapter.NewVideoBaseAdapter;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.bean.ProgramVideoBean;
import com.jalvinia.bean.VideoListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

public class ProgramDetialActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.head_img)
    ImageView headImg;
    @ViewInject(R.id.headtext)
    TextView mTextView;
    @ViewInject(R.id.banner_back)
    ImageView bannerBack;
    @ViewInject(R.id.banner_title)
    TextView bannerTitle;
    @ViewInject(R.id.load_progress)
    View progressBar;
    @ViewInject(R.id.hide_button)
    RelativeLayout hideButton;
    @ViewInject(R.id.srot_icon)
    ImageView sortIcon;
    @ViewInject(R.id.headtexthide)
    TextView texthide;
    @ViewInject(R.id.banner_video)
    GridViewWithHeaderAndFooter mGridView;
    /**
     * Holds every video loaded so far, in page order; it is only ever appended to and is handed
     * whole to the adapter after each page.
     */
    List<BaseVideoBean> mVideoList = new ArrayList<>();
    NewVideoBaseAdapter adapter;
    String mId, mUrl, mPageUrl,account;
    /**
     * Page number the next onLoadNextPage call asks for; it rises only after a page comes back
     * non-empty.
     */
    int index = 1;
    /**
     * False while mTextView shows the description, true while texthide shows it instead.
     */
    boolean viewTag;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_banner_video);
        ViewUtils.inject(this);
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_gridview, null);
        // The header layout is injected separately because its views are not part of the content
        // view that the first inject call scans.
        ViewUtils.inject(this, mHeaderView);
        mGridView.addHeaderView(mHeaderView);
    }

    @Override
    protected void initListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        headImg.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.blue_primary);
        bannerBack.setOnClickListener(this);
        // Disabling the swipe gesture leaves the spinner as a busy indicator that only code turns
        // on and off.
        swipeRefreshLayout.setEnabled(false);
        headImg.setOnClickListener(this);
        hideButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mId = intent.getStringExtra("mId");
        mUrl = intent.getStringExtra("mUrl");
        mPageUrl = intent.getStringExtra("mPageUrl");
        adapter = new NewVideoBaseAdapter();
        mGridView.setAdapter(adapter);
        // The first request uses start 0, while later pages start from the index field, which
        // begins at 1.
        getDataForServer(0);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseVideoBean videoBean = mVideoList.get(position);
                BasePromote.toPlayVideo(ProgramDetialActivity.this, videoBean.getId());
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Triggers when the last visible position is one past the list size, e.g. with
                    // 20 videos, position 21 gives 21 - 1 == 20 and the next page is requested.
                    if (mGridView.getLastVisiblePosition() - 1 == mVideoList.size()) {
                        swipeRefreshLayout.setRefreshing(true);
                        onLoadNextPage(index);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * Requests a page of a program from mUrl, sending the id, start page and the fixed page size,
     * plus a cookie built from the stored "_uauth" and "device" preferences.
     */
    public void getDataForServer(final int index) {
        swipeRefreshLayout.setRefreshing(true);
        LogUtil.e(mUrl + "?id=" + mId + "&pgstart=" + index + "&pgoffset=" + GlobalContanst.PAGE_SIZE);
        OkHttpUtils
                .get()
                .url(mUrl + "?id=" + mId + "&pgstart=" + index + "&pgoffset=" + GlobalContanst.PAGE_SIZE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        try {
                            ProgramVideoBean videoEntity = gson.fromJson(response, ProgramVideoBean.class);

                            ProgramVideoBean.DataEntity entity = videoEntity.data;
                            // A non-zero code leaves the header and grid untouched; a parse error
                            // is caught below and only printed.
                            if (videoEntity.getCode() == 0) {
                                final List<BaseVideoBean> listBeen = videoEntity.getData().getList();
                                Glide.with(ProgramDetialActivity.this)
                                        .load(entity.getDesc().getImg())
                                        .placeholder(R.mipmap.video_default)
                                        .into(headImg);
                                // Sets the banner title and may also log an analytics event for
                                // it.
                                topSetTitle(entity.getDesc().getTitle());
                                if (listBeen.size() > 0) {
                                    mVideoList.addAll(listBeen);
                                    adapter.updateData(mVideoList, ProgramDetialActivity.this);
                                }
                                // Kept in a field so processClick can copy the description into
                                // texthide later.
                                account=entity.getDesc().getDesc();
                                mTextView.setText(account);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests the given page from mPageUrl with the same query and cookie as getDataForServer,
     * but the reply is a bare video list with no header data.
     */
    public void onLoadNextPage(final int index) {
        LogUtil.e("onLoadNextPage:" + mPageUrl + "?id=" + mId + "&pgstart=" + index + "&pgoffset=" + GlobalContanst.PAGE_SIZE);
        swipeRefreshLayout.setRefreshing(true);
        OkHttpUtils
                .get()
                .url(mPageUrl + "?id=" + mId + "&pgstart=" + index + "&pgoffset=" + GlobalContanst.PAGE_SIZE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("ProgramDetialActivity:" + response);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            VideoListBean videoListBean = gson.fromJson(response, VideoListBean.class);
                            if (videoListBean.getCode() == 0) {
                                List<BaseVideoBean> list = videoListBean.data;
                                if (list.size() > 0) {
                                    mVideoList.addAll(list);
                                    adapter.updateData(mVideoList, ProgramDetialActivity.this);
                                    // Increments the field, not the parameter that shadows it, so
                                    // the next scroll asks for the following page.
                                    ProgramDetialActivity.this.index++;
                                } else {
                                    // An empty page leaves index unchanged and shows a snackbar
                                    // saying there is no more.
                                    StringUtil.getSnackbar(mGridView, "没有更多了");
                                }
                            } else {
                                // A non-zero code shows the server's own message as a toast.
                                StringUtil.showToast(ProgramDetialActivity.this, videoListBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the title in the banner and, for five fixed titles, logs a matching analytics event;
     * any other title is shown without an event.
     */
    public void topSetTitle(String str) {
        bannerTitle.setText(str);
        if (str.equals("美人来了")) MobclickAgent.onEvent(ProgramDetialActivity.this, "home_page_beauty");
        else if (str.equals("最美乡村")) MobclickAgent.onEvent(ProgramDetialActivity.this, "home_page_country");
        else if (str.equals("魅力城市")) MobclickAgent.onEvent(ProgramDetialActivity.this, "home_page_city");
        else if (str.equals("男子广场舞")) MobclickAgent.onEvent(ProgramDetialActivity.this, "home_page_city");
        else if (str.equals("99课堂")) MobclickAgent.onEvent(ProgramDetialActivity.this, "home_page_99classroom");
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, since data is only loaded by the initial request and by
        // scrolling.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.banner_back:
                finish();
                break;
            case R.id.hide_button:
                // Each press swaps which of the two description views is visible and flips the
                // arrow icon and viewTag to match.
                if (!viewTag) {
                    texthide.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.GONE);
                    viewTag=true;
                    sortIcon.setImageResource(R.mipmap.shouhui);
                } else {
                    texthide.setVisibility(View.GONE);
                    mTextView.setVisibility(View.VISIBLE);
                    sortIcon.setImageResource(R.mipmap.xaila);
                    viewTag=false;
                }
                // The text is set on every press, so texthide also shows a description that
                // arrived after an earlier press.
                texthide.setText(account);
                // Asks the adapter to redraw the grid after the header's content has changed.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
