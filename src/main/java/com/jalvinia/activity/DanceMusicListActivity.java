/*
 * Shows a paged list of songs for one dance-music entry passed in through the intent. Pages are
 * loaded from the server and appended to one shared list. initView reads the extra and keeps its
 * song-list URL, video URL, song count and title. initData then either shows a closing dialog when
 * the count is zero, or fetches page 1 and wires pull-to-refresh and scroll-to-end paging. Each
 * request goes through getDataFromServer, whose callback fills musicEntityList and creates the
 * adapter only on the first filled page after a start or refresh. Item clicks open the player, and
 * download clicks require a stored login token.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.R;
import com.jalvinia.adapter.MusicCollectionAdapter;
import com.jalvinia.bean.DanceMusicData;
import com.jalvinia.bean.MusicData;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.Utils;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the adapter's listener, so the adapter calls onItemClick and onDownloadClick with
 * positions into musicEntityList.
 */
public class DanceMusicListActivity extends BaseActivity implements View.OnClickListener, MusicCollectionAdapter.OnItemClickLitener {
    @ViewInject(R.id.recycler)
    RecyclerView recyclerView;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.swipe_refreshLayout)
    SwipeRefreshLayout mSwipeContainer;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    LinearLayoutManager mLayoutManager;
    /**
     * Updated on every scroll by onScrolled and read when scrolling stops to decide whether the
     * end of the list was reached.
     */
    int lastVisibleItem = 0;
    MusicCollectionAdapter adapter;
    /**
     * One-based page number of the latest requested page; the scroll listener increments it, and
     * the error callback rolls it back.
     */
    int index = 1;
    /**
     * Total number of pages, taken from the most recent non-empty response and used to stop
     * paging.
     */
    int pageCount;
    /**
     * While true, the next filled response creates and attaches a new adapter instead of notifying
     * the existing one.
     */
    boolean isFirstLoda = true;
    String musicUrl;
    DanceMusicData.DanceMusic danceMusic;
    String videoUrl;
    int musicCount;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    MusicData musicData;
    String actionTitle;
    DownloadMusicManager downloadMusicManager = null;
    /**
     * Backing list held by the adapter, so it is cleared and appended in place rather than
     * replaced; positions from the adapter index straight into it.
     */
    List<MusicData.MusicEntity> musicEntityList = new ArrayList<MusicData.MusicEntity>();


    @Override
    protected void initView() {
        setContentView(R.layout.dance_music_collection);
        ViewUtils.inject(this);
        // If the extra is absent, the fields below keep their defaults, so musicUrl stays null and
        // musicCount stays 0.
        danceMusic = (DanceMusicData.DanceMusic) getIntent().getSerializableExtra("danceMusic");

        if (danceMusic != null) {
            musicUrl = danceMusic.api_songlist_url;
            videoUrl = danceMusic.api_videolist_url;
            musicCount = danceMusic.getSong_count();
            actionTitle = danceMusic.getTitle();
            application.currentMusicDetial = danceMusic.getId();
        }
    }


    @Override
    protected void initData() {
        downloadMusicManager = DownloadMusicService.getDownloadMusicManager(this);
        toolBarTitle.setText(danceMusic.getTitle());
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setBackgroundColor(Color.WHITE);
        mSwipeContainer.setColorSchemeResources(R.color.accent, R.color.blue_primary);
        // With a song count of zero no request is made and neither the refresh nor the scroll
        // listener is attached.
        if (musicCount == 0) {
            showFinshDialog();
            progressBar.setVisibility(View.GONE);

        } else {
            getDataFromServer(index);
            mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    lastVisibleItem = 0;
                    // Resetting the flag makes the next response build a fresh adapter, and
                    // notifying after the clear keeps the current adapter from showing removed
                    // rows while the request is pending.
                    isFirstLoda = true;
                    if (musicEntityList.size() > 0) musicEntityList.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    index = 1;
                    getDataFromServer(index);
                    recyclerView.scrollToPosition(0);

                }
            });
            //recyclerView的滑动监听
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (musicEntityList.size() > 0) {
                        // Fires only when scrolling has stopped on the last row; for example, with
                        // 20 items loaded and last visible position 19, 19 + 1 == 20 and the next
                        // page is requested.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                            mSwipeContainer.setRefreshing(true);
                            // The page number is raised before the check, so once it passes
                            // pageCount nothing is requested. For example, with pageCount 3 a
                            // scroll at page 3 sets index to 4 and only the spinner is turned off.
                            index = index + 1;
                            if (index > pageCount) {
                                mSwipeContainer.setRefreshing(false);
                            } else {
                                getDataFromServer(index);
                            }
                        }

                    }
                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                }
            });

            Utils.recyBug(recyclerView, mSwipeContainer);

        }
    }

    private void showFinshDialog() {
        // The positive button finishes the activity, so the user returns to the previous screen.
        progressBar.setVisibility(View.GONE);
        new MaterialDialog.Builder(this).content("\u4eb2\u7231\u7684\u821e\u53cb\u60a8\u67e5\u627e\u7684\u821e\u66f2\u5373\u5c06\u4e0a\u7ebf\uff0c\u611f\u8c22\u60a8\u7684\u8010\u5fc3\u7b49\u5f85\u3002")
                .positiveText("\u67e5\u770b\u5176\u4ed6\u70ed\u95e8\u821e\u66f2").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
                dialog.dismiss();
            }
        }).build().show();
    }


    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }

    //请求数据
    public void getDataFromServer(final int index) {
        // The page parameters are appended with "&", so musicUrl is expected to already carry a
        // query string; page 2 adds "&page=2&pagesize=" plus the configured page size.
        String url = musicUrl + "&page=" + index + "&pagesize=" + GlobalContanst.PAGE_SIZE;
        OkHttpUtils
                .get()
                .url(url).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "")
                        + ";" + PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed page is rolled back only when it is still the latest request
                        // and not page 1. For example, if page 3 fails while index is 3, index
                        // returns to 2 and the next scroll to the end asks for page 3 again.
                        if (index > 1 && DanceMusicListActivity.this.index == index) {
                            DanceMusicListActivity.this.index = index - 1;
                        }
                        progressBar.setVisibility(View.GONE);
                        mSwipeContainer.setRefreshing(false);
                        StringUtil.getSnackbar(recyclerView, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        mSwipeContainer.setRefreshing(false);
                        LogUtil.e("dancemusic_result:" + response);
                        // A body that does not parse, or has no errno, is ignored; on any errno
                        // other than "0" nothing is shown and the list stays as it was.
                        try {
                            // Parse errors from gson are RuntimeExceptions, so catching them turns
                            // a malformed body into the ignored case.
                            musicData = gson.fromJson(response, MusicData.class);
                        } catch (RuntimeException e) {
                            musicData = null;
                        }
                        if (musicData != null && "0".equals(musicData.getErrno())) {
                            if (musicData.response != null && musicData.response.size() != 0) {
                                // pageCount is refreshed from every filled page, so paging follows
                                // the latest count the server reports.
                                pageCount = musicData.page.pagecount;
                                List<MusicData.MusicEntity> results = musicData.response;
                                for (MusicData.MusicEntity music : results) {
                                    musicEntityList.add(music);
                                }
                                // The first filled page creates the adapter over musicEntityList
                                // and registers this activity for clicks. Later pages only notify,
                                // because the adapter already sees the appended items.
                                if (isFirstLoda) {
                                    isFirstLoda = false;
                                    adapter = new MusicCollectionAdapter(musicEntityList, DanceMusicListActivity.this, false);
                                    recyclerView.setAdapter(adapter);
                                    adapter.setOnItemClickLitener(DanceMusicListActivity.this);

                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // A successful response with no songs shows the empty layout and
                                // resets the last-visible position.
                                lastVisibleItem = 0;
                                emptyLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                mSwipeContainer.setRefreshing(false);
                            }
                        }
                    }
                });
    }


    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the adapter, which displays this same list, so it indexes
        // musicEntityList directly.
        final MusicData.MusicEntity musicEntity = musicEntityList.get(position);

        final Intent intent = new Intent(this, MusicPlayerActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("danceMusic", musicEntity);
        startActivity(intent);
    }

    @Override
    public void onDownloadClick(View view, int position) {
        final MusicData.MusicEntity musicEntity = musicEntityList.get(position);
        // A missing or empty stored token counts as not logged in, and a login prompt is shown
        // instead of starting the download.
        if (StringUtil.isNull(PreUtils.getString(this, "_uauth", null))) {
            showLogin();
        } else {
            BasePromote.downloadMusic(this, musicEntity, downloadMusicManager, videoUrl);
        }
    }

    @Override
    protected void initListener() {
        // Only the back icon is wired here; processClick acts on back_icon alone and ignores other
        // ids.
        backIcon.setOnClickListener(this);
    }


    public void showLogin() {
        new MaterialDialog.Builder(this).content("\u5c1a\u672a\u767b\u5f55\uff0c\u662f\u5426\u9700\u8981\u7acb\u5373\u767b\u5f55\uff1f").positiveText("\u53bb\u767b\u5f55").
                negativeText("\u53d6\u6d88").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // application.loginTag is set before LoginActivity is started; the negative button
                // has no callback of its own.
                application.loginTag = true;
                StringUtil.startActivity(DanceMusicListActivity.this, LoginActivity.class);
            }
        }).build().show();
    }

}
