/*
 * Plays the song passed in the launching intent and lists related videos from a paged URL beneath
 * the player. initData relies on the "danceMusic" song and "videoUrl" values that initView reads
 * from the intent. It starts PlayMusicService with the song's URL and loads video page 1;
 * scrolling to the end of the grid loads later pages up to the server's page count. Playback is
 * driven by broadcasts: this screen sends play-toggle and stop actions, while a receiver
 * registered in onStart shows buffering, elapsed and total time. The shared application.isPlaying
 * flag decides which play state the controls show. Download and collect require a stored "_uauth"
 * value and otherwise offer a login dialog.
 */
package com.jalvinia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.adapter.VideoBaseAdapter;
import com.jalvinia.bean.MusicData;
import com.jalvinia.bean.RegisterData;
import com.jalvinia.bean.Video;
import com.jalvinia.bean.VideoData;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.services.PlayMusicService;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.ShareUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.XgoTimeUtils;
import com.jalvinia.weight.BasePromote;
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

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

// 播放音乐

public class MusicPlayerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    // 旋转动画
    private Animation rotateAnim;

    @ViewInject(R.id.music_img) ImageView musicImg;
    @ViewInject(R.id.music_title) TextView musicTitle;
    @ViewInject(R.id.music_author) TextView musicAuthor;
    @ViewInject(R.id.music_video) GridViewWithHeaderAndFooter mGridView;
    @ViewInject(R.id.video_pg) ProgressBar videoPg;
    @ViewInject(R.id.back_icon) ImageView backIcon;
    @ViewInject(R.id.right_icon) ImageView rightIcon;
    @ViewInject(R.id.swipe_refreshLayout) SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.xg_video) RelativeLayout xgVideo;
    @ViewInject(R.id.toolbar_title) TextView toolBarTitle;
    @ViewInject(R.id.cd) ImageView cdImg;
    @ViewInject(R.id.current_time) TextView currentTime;
    @ViewInject(R.id.total_time) TextView totalTime;
    @ViewInject(R.id.seekbar) ProgressBar seekBar;
    @ViewInject(R.id.download) TextView download;
    @ViewInject(R.id.collection) TextView collection;
    @ViewInject(R.id.hcpg) ProgressBar hcProgressBar;
    @ViewInject(R.id.music_play) private ImageView musicPlay;
    /**
     * Song from the "danceMusic" extra; its title, singer, thumb, play_url and id feed the header,
     * service, sharing, download and collect.
     */
    MusicData.MusicEntity musicEntity;
    /**
     * Base video URL that must already carry a query string, since paging parameters are appended
     * with "&".
     */
    String videoUrl;
    VideoBaseAdapter adapter;
    /**
     * Total pages from the last successful response. It stays 0 until one arrives, so the scroll
     * listener requests nothing before then.
     */
    int pageCount;
    /**
     * Last page number requested; page 1 is loaded directly, so later pages start from 2.
     */
    int index = 1;

    DownloadMusicManager downloadMusicManager = null;
    ActionBar actionBar;

    /**
     * Accumulates every loaded page in order; the adapter is always handed this whole list.
     */
    ArrayList<Video> mVideoList = new ArrayList<>();

    /**
     * Listens for three broadcasts that feed the buffering bar, elapsed time and total time shown
     * by musicBroadcast.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 声明IntentFilter对象
        IntentFilter intentFilter = new IntentFilter();
        // 给IntentFilter添加动作，表示监听多个广播
        intentFilter.addAction(GlobalContanst.PROGRESS_BAR_VIEW);
        intentFilter.addAction(GlobalContanst.CURRENT_TIME);
        intentFilter.addAction(GlobalContanst.TOTAL_TIME);
        registerReceiver(musicBroadcast, intentFilter);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.music_player_activity);
        ViewUtils.inject(this);
        // The header scrolls with the grid as its first row.
        View headerView = LayoutInflater.from(MusicPlayerActivity.this).inflate(R.layout.head_music, null);
        // A second injection pass resolves annotated fields whose ids live in the header layout
        // rather than the content view.
        ViewUtils.inject(this, headerView);
        mGridView.addHeaderView(headerView);
        toolBarTitle.setText("正在播放");
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        musicEntity = (MusicData.MusicEntity) intent.getSerializableExtra("danceMusic");
        rightIcon.setVisibility(View.VISIBLE);
        // One full turn around the image centre every 2.5 seconds at constant speed, repeating
        // without end. It is cleared on pause and restarted on play.
        rotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setFillAfter(true);
        rotateAnim.setDuration(2500);
        cdImg.startAnimation(rotateAnim);
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
        musicPlay.setOnClickListener(this);
        collection.setOnClickListener(this);
        download.setOnClickListener(this);
        refreshLayout.setEnabled(false);
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        musicTitle.setText(musicEntity.getTitle());
        musicAuthor.setText(musicEntity.getSinger());
        Glide.with(MusicPlayerActivity.this).load(musicEntity.getThumb()).placeholder(R.mipmap.dance_music_default).into(musicImg);
        // Set before the service starts, so the play button and onResume treat the song as playing
        // from the outset.
        application.isPlaying = true;
        Intent intent = new Intent(this, PlayMusicService.class);
        // The service receives the song through the "playUrl" and "musicName" extras.
        intent.putExtra("playUrl", musicEntity.play_url);
        intent.putExtra("musicName", musicEntity.title);
        startService(intent);
        downloadMusicManager = DownloadMusicService.getDownloadMusicManager(this);
        refreshLayout.setColorSchemeResources(R.color.accent, R.color.blue_primary);
        adapter = new VideoBaseAdapter();
        mGridView.setAdapter(adapter);
        // Pages are 1-based. The scroll listener bumps index before each further load. Because
        // index starts at 1 for this first page, the first bump requests page 2.
        getDataForServer(1);

        // Positions are used directly as indexes into mVideoList.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Video video = mVideoList.get(position);
                BasePromote.toPlayVideo(MusicPlayerActivity.this, String.valueOf(video.id));
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is the idle scroll state. With 20 videos loaded, a load happens only
                // when scrolling stops with the last visible position at 21.
                if (scrollState == 0 && mGridView.getLastVisiblePosition() - 1 == mVideoList.size()) {
                    // index is raised before the check, so once it passes pageCount further idle
                    // scrolls at the end send no request.
                    index++;
                    if (index <= pageCount) {
                        refreshLayout.setRefreshing(true);
                        getDataForServer(index);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The parameter shadows the field of the same name; a successful load leaves the field
     * unchanged.
     */
    private void getDataForServer(final int index) {
        RequestParams params = new RequestParams();
        // Cookie value is "_uauth=" plus the stored token, a semicolon, then the stored device
        // string; either is empty when absent.
        params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""));
        // For page 2 the request is videoUrl + "&page=2&pagesize=" + PAGE_SIZE.
        utils.send(HttpRequest.HttpMethod.GET, videoUrl + "&page=" + index + "&pagesize=" + GlobalContanst.PAGE_SIZE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                refreshLayout.setRefreshing(false);
                videoPg.setVisibility(View.GONE);
                try {
                    VideoData mVideoData = gson.fromJson(responseInfo.result, VideoData.class);
                    // Only errno "0" is used; any other code, and an empty page, leave the list
                    // and adapter untouched without a message.
                    if (mVideoData.getErrno().equals("0")) {
                        pageCount = mVideoData.getPage().getPagecount();
                        ArrayList<Video> entityList = mVideoData.response;
                        if (entityList.size() > 0) {
                            mVideoList.addAll(entityList);
                            adapter.updateData(mVideoList, MusicPlayerActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                // Rolls the field back after a failed later page, so the next idle scroll retries
                // it: page 3 failing with index 3 sets index to 2, and the next bump asks for 3
                // again. The equality check skips the rollback if index has already moved on.
                if (index > 1 && MusicPlayerActivity.this.index == index) {
                    MusicPlayerActivity.this.index = index - 1;
                }
                // With nothing loaded at all, the whole video section is hidden.
                if (mVideoList.isEmpty()) {
                    xgVideo.setVisibility(View.GONE);
                }
                videoPg.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // After a network failure with no videos loaded the grid no longer takes input.
                // Nothing in this class turns it back on.
                if (mVideoList.isEmpty()) {
                    mGridView.setEnabled(false);
                }
                StringUtil.getSnackbar(refreshLayout, getString(R.string.network_error));
            }

        });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.right_icon:
                ShareUtils.shareMusic(this, musicEntity);
                break;
            case R.id.music_play:// 音乐播放点击
                Intent intent = new Intent();
                // isPlaying is read but not changed here. The controls switch to the opposite
                // state, and the same toggle broadcast is sent in both cases.
                if (application.isPlaying) {
                    musicPlay.setImageResource(R.mipmap.icon_mplay);
                    toolBarTitle.setText("已暂停");
                    cdImg.clearAnimation();
                } else {
                    musicPlay.setImageResource(R.mipmap.icon_pause);
                    toolBarTitle.setText("正在播放");
                    cdImg.startAnimation(rotateAnim);
                }
                intent.setAction(GlobalContanst.ACTION_PLAY_MUSIC);
                sendBroadcast(intent);
                break;
            case R.id.download://  点击下载
                // A missing token reads as null and triggers the login prompt instead of the
                // action.
                if (StringUtil.isNull(PreUtils.getString(this, "_uauth", null))) {
                    showLogin();
                } else {
                    BasePromote.downloadMusic(this, musicEntity, downloadMusicManager, videoUrl);
                }
                break;
            case R.id.collection://  点击收藏
                if (StringUtil.isNull(PreUtils.getString(this, "_uauth", null))) {
                    showLogin();
                } else {
                    collectionMusic(musicEntity.id);
                }
                break;

        }
    }

    /**
     * Sends a GET to the collection endpoint with type=song and typeid set to the song id, using
     * the same cookie as the video requests.
     */
    public void collectionMusic(int id) {
        OkHttpUtils.get().url(GlobalContanst.USER_COLLECTION_ADD + "?type=song" + "&typeid=" + id).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e("collection_error:" + e);
                StringUtil.getSnackbar(refreshLayout, "收藏失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("collection_result:" + response);
                try {
                    RegisterData registerData = gson.fromJson(response, RegisterData.class);
                    // The server's own message is shown, so success and refusal both appear as
                    // toasts; a reply that fails to parse shows nothing.
                    StringUtil.showToast(MusicPlayerActivity.this, registerData.getMsg().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Brings the button, title and disc animation back in line with the shared isPlaying flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!application.isPlaying) {
            musicPlay.setImageResource(R.mipmap.icon_mplay);
            toolBarTitle.setText("已暂停");
            cdImg.clearAnimation();
        } else {
            musicPlay.setImageResource(R.mipmap.icon_pause);
            toolBarTitle.setText("正在播放");
            cdImg.startAnimation(rotateAnim);
        }
    }

    /**
     * Swipe refresh is disabled in initListener, and the layout's spinner only marks page loads,
     * so a refresh request just stops it.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Leaving the screen broadcasts the stop action, so playback does not outlive it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        intent.setAction(GlobalContanst.ACTION_STOP_MUSIC);
        sendBroadcast(intent);
        unregisterReceiver(musicBroadcast);
    }

    /**
     * Forces the playing look regardless of isPlaying; onResume restores the real state on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        musicPlay.setImageResource(R.mipmap.icon_pause);
        toolBarTitle.setText("正在播放");
        cdImg.startAnimation(rotateAnim);
    }

    /**
     * Handles the three actions registered in onStart.
     */
    BroadcastReceiver musicBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(GlobalContanst.PROGRESS_BAR_VIEW)) {
                hcProgressBar.setVisibility(View.GONE);
            } else if (action.equals(GlobalContanst.CURRENT_TIME)) {
                // Elapsed time arrives in "currentTime" and total time in "TOTAL_TIME". Both
                // default to 0 and are shown with duration2Str, so the bar's progress and max
                // share one unit.
                int time = intent.getIntExtra("currentTime", 0);
                seekBar.setProgress(time);
                currentTime.setText(XgoTimeUtils.duration2Str(time));
            } else if (action.equals(GlobalContanst.TOTAL_TIME)) {
                seekBar.setMax(intent.getIntExtra("TOTAL_TIME", 0));
                totalTime.setText(XgoTimeUtils.duration2Str(intent.getIntExtra("TOTAL_TIME", 0)));
            }
        }
    };


    /**
     * Confirming sets application.loginTag and opens LoginActivity; cancelling only closes the
     * dialog.
     */
    public void showLogin() {
        new MaterialDialog.Builder(this)
                .content("尚未登录，是否需要立即登录？")
                .positiveText("去登录")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        application.loginTag = true;
                        StringUtil.startActivity(MusicPlayerActivity.this, LoginActivity.class);
                    }
                }).build().show();
    }

}
