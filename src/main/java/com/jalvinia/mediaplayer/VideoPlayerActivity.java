/*
 * Shows one video's detail screen. It loads the video's metadata by id, then builds the player, an
 * info bar, a comment pager, a recommendation list mixed with native ads, and a banner slot.
 * initView injects views and opens the history store, and initData reads the id from a deep-link
 * "id" query parameter or the "videoId" extra and calls getVideInfo. A successful response fills
 * videoInfo and runs setVideoUI. That method records history, sizes the player area (which picks a
 * stream by network type and starts playback), then requests the banner ad and the
 * recommendations. Comment input, reply mode, downloads and play state share activity fields, and
 * a receiver registered in onStart lets broadcasts pause or resume playback or switch the comment
 * box into reply mode.
 */
package com.jalvinia.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valvorix.ad.sdk.AdItem;
import cn.valvorix.ad.sdk.BannerView;
import cn.valvorix.ad.sdk.NativeAD;
import cn.valvorix.ad.sdk.listener.AbstractBannerADListener;
import cn.valvorix.ad.sdk.listener.AbstractNativeAdListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.bumptech.glide.Glide;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.jalvinia.R;
import com.jalvinia.activity.BaseActivity;
import com.jalvinia.activity.DanceTeamDetialActivity;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.TeamDetailUserActivity;
import com.jalvinia.activity.WebViewActivity;
import com.jalvinia.activity.WelcomeActivity;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.bean.DownloadBean;
import com.jalvinia.bean.RegisterData;
import com.jalvinia.bean.Video;
import com.jalvinia.bean.VideoInfoBean;
import com.jalvinia.bean.VideoListBean;
import com.jalvinia.db.HisDaoImpl;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.utils.CustomShareListener;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.HandlerUtils;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.XgoTimeUtils;
import com.jalvinia.view.VideoCommentPager;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.DownloadBaseDialog;
import com.jalvinia.weight.HeaderViewPagerFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.widget.HeaderViewPager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback, UniversalMediaController.OnBackClickLinster {
    /**
     * Bundle key under which onSaveInstanceState writes mSeekPosition.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    /**
     * Download choices set by the download dialog's two check callbacks; both start true, and
     * since those callbacks are the only writers here, a choice carries over to the next time the
     * dialog opens.
     */
    boolean dMusic = true;
    boolean dVideo = true;
    private static final String TAG = "VideoPlayerActivity";
    @ViewInject(R.id.player_cover)
    ImageView playerCover;
    @ViewInject(R.id.videoView)
    UniversalVideoView mVideoView;
    @ViewInject(R.id.v_collection)
    ImageView videoCollection;
    @ViewInject(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;
    @ViewInject(R.id.vp_viewPager)
    ViewPager mViewPager;
    @ViewInject(R.id.video_title)
    TextView videoTitle;
    @ViewInject(R.id.publisher)
    TextView publisher;
    @ViewInject(R.id.play_count)
    TextView playCount;
    @ViewInject(R.id.like)
    TextView like;
    /**
     * The bottom info area, hidden while the player is fullscreen and shown again when it leaves
     * fullscreen.
     */
    @ViewInject(R.id.bottom_layout)
    RelativeLayout ptr;
    @ViewInject(R.id.download)
    LinearLayout download;
    @ViewInject(R.id.collection)
    LinearLayout collection;
    @ViewInject(R.id.comment_layout)
    LinearLayout commentLayout;
    @ViewInject(R.id.comment_edit)
    EditText commentEdit;
    @ViewInject(R.id.comment_btn)
    Button commentBtn;
    @ViewInject(R.id.media_controller)
    UniversalMediaController mMediaController;
    @ViewInject(R.id.video_layout)
    View mVideoLayout;
    @ViewInject(R.id.publish_img)
    ImageView mPublishImg;
    @ViewInject(R.id.publish_time)
    TextView mPublishTime;
    @ViewInject(R.id.v_share)
    ImageView videoShare;
    @ViewInject(R.id.voice)
    ImageView voice;
    @ViewInject(R.id.share)
    LinearLayout share;
    @ViewInject(R.id.v_follow)
    Button vFollow;
    @ViewInject(R.id.likel)
    LinearLayout likel;
    @ViewInject(R.id.v_team)
    RelativeLayout vTeam;
    @ViewInject(R.id.tx_collection)
    TextView txCollection;
    @ViewInject(R.id.tx_like)
    TextView txLike;
    @ViewInject(R.id.video_gridView)
    private ListView gridView;
    @ViewInject(R.id.tabLayout)
    SlidingTabLayout tabLayout;
    @ViewInject(R.id.study)
    TextView study;
    /**
     * Snapshot of the history rows, reloaded at the start of each addHistoryTolocal call and used
     * to find the row to drop when the history is full.
     */
    List<BaseVideoBean> videoBeanList;
    HisDaoImpl historyDBUtils;
    /**
     * Recommendation list shared by reference with VideoAdapter; the two native-ad loaders insert
     * ad entries into this same list, at the head and at the tail.
     */
    List<BaseVideoBean> videoList;
    VideoListBean videoData;
    RegisterData registerData;
    DownloadMusicManager downloadMusicManager = null;
    Random random = new Random();
    /**
     * Parent comment id and reply flag, set by the COMMENT_REPLY broadcast; processClick reads
     * isReply to choose between a reply and a top-level comment, and addPutoesComment clears it
     * when its request ends.
     */
    String replyId;
    boolean isReply;
    /**
     * Pages of the bottom pager, built in setVideoUI with a single comment page; MyAdapter's count
     * follows this list's size.
     */
    public List<HeaderViewPagerFragment> fragments;
    /**
     * Only written in onPause, and only while the video is playing; onResume and setVideoUI seek
     * to it when it is above zero.
     */
    private int mSeekPosition;//播放的进度
    /**
     * Set true when the device is on a mobile network and the mobile auto-play setting is off;
     * onPrepared then skips its automatic start and looping.
     */
    boolean CellularData;
    /**
     * Computed in setVideoAreaSize from the layout width and reused by onScaleChange to restore
     * the inline height after fullscreen.
     */
    private int cachedHeight; //视频区域高度
    /**
     * Last fullscreen state reported by onScaleChange; onBackPressed uses it to leave fullscreen
     * instead of closing the screen.
     */
    private boolean isFullscreen;
    @ViewInject(R.id.v_down)
    ImageView videoDownload;
    @ViewInject(R.id.v_good)
    ImageView vGood;
    /**
     * Injected from the same view id as videoCollection, so both fields point at the same
     * ImageView; the favourite code paths use this one.
     */
    @ViewInject(R.id.v_collection)
    ImageView vCollection;
    /**
     * Container for the banner slot; setOurAD, setKuaiGuoAd and setAdvertisement each size it and
     * add their ad view into it.
     */
    @ViewInject(R.id.baidu_ad_play)
    RelativeLayout baiduAd;
    String videoId;
    /**
     * Read only from the extras path in initData, so a deep link leaves it false; when true, the
     * study button stays hidden.
     */
    private boolean is_icon;
    /**
     * Set only by setAdvertisement; onDestroy destroys it when it is non-null.
     */
    private AdView adView;
    VideoInfoBean videoInfoBean;

    /**
     * Fetches the video's metadata with the session cookie and hands the parsed data to
     * setVideoUI. A network error, unparsable JSON or a missing data object shows a toast and
     * closes the activity, so the screen never stays open without videoInfo from this request.
     */
    public void getVideInfo(String videoId) {
        LogUtil.e("getVideInfo-Url:" + GlobalContanst.VIDEO_PLAY_INFO + "?id=" + videoId);
        // The cookie value is "_uauth=" plus the stored auth token, a semicolon, then the stored
        // device string; an empty token still produces a header, just with an empty _uauth.
        OkHttpUtils.get().url(GlobalContanst.VIDEO_PLAY_INFO + "?id=" + videoId
        ).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                StringUtil.showToast(VideoPlayerActivity.this, "视频访问失败");
                finish();
            }
            @Override
            public void onResponse(String response) {
                LogUtil.e("getVideInfo" + response);
                try {
                    // A parse failure is only logged; videoInfoBean then keeps its earlier value
                    // (null on a first load), and the null check below closes the screen.
                    videoInfoBean = new Gson().fromJson(response, VideoInfoBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (videoInfoBean != null && videoInfoBean.data != null) {
                    // videoInfo must be set before setVideoUI, since that method and the click
                    // handlers read every field from it.
                    videoInfo = videoInfoBean.data;
                    setVideoUI();
                } else {
                    StringUtil.showToast(VideoPlayerActivity.this, "视频信息错误");
                    finish();
                }
            }
        });
    }
    /**
     * Loaded video metadata, or null until getVideInfo succeeds; most click handlers dereference
     * it.
     */
    Video videoInfo;
    /**
     * URL of the stream last passed to startPlay; the first completion listener reloads it and
     * getDownloadFile stores it with the download record.
     */
    String videoPath;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_videoplayer);
        // Injection must come after setContentView, because the @ViewInject ids are looked up in
        // the layout just set.
        ViewUtils.inject(this);
        historyDBUtils = HisDaoImpl.getInstance(this);
    }
    @Override
    protected void initData() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        // A deep link carries the id as the "id" query parameter; a normal launch carries it as
        // the "videoId" extra along with is_icon.
        if (data == null) {
            videoId = intent.getStringExtra("videoId");
            is_icon = intent.getBooleanExtra("is_icon", false);
            getVideInfo(videoId);
        } else {
            videoId = data.getQueryParameter("id");
            getVideInfo(videoId);
        }
        // This runs as soon as the request is sent, before any response, so it depends only on the
        // group-owner check and the launch extra.
        study.setVisibility(StringUtil.isGroupOwner(this)&&!is_icon ? View.VISIBLE : View.GONE);
    }
    @Override
    protected void initListener() {
        // When the application-level isPlaying flag is set, this sends a system broadcast with
        // action ACTION_PLAY_MUSIC before the player is wired up.
        if (application.isPlaying) {
            Intent intent = new Intent();
            intent.setAction(GlobalContanst.ACTION_PLAY_MUSIC);
            sendBroadcast(intent);
        }
        mMediaController.setOnBackClickLinster(this);
        vTeam.setOnClickListener(this);
        collection.setOnClickListener(this);
        download.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        share.setOnClickListener(this);
        // Starts disabled; the watcher enables it only once the box holds non-blank text.
        commentBtn.setEnabled(false);
        commentEdit.addTextChangedListener(watcher);
        commentEdit.setHintTextColor(Color.parseColor("#999999"));
        voice.setOnClickListener(this);
        likel.setOnClickListener(this);
        vFollow.setOnClickListener(this);
        study.setOnClickListener(this);
        // Playback starts and loops as soon as the stream is prepared, unless the cellular prompt
        // is pending.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!CellularData) {
                    mp.start();
                    mp.setLooping(true);
                }
            }
        });
        // Reloads the last stream path and restarts it when playback ends; setVideoUI installs its
        // own empty completion listener, and whichever of the two is set last is the one in
        // effect.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.setVideoPath(videoPath);
                mVideoView.start();
            }
        });
    }
    /**
     * Runs on the UI callback of getVideInfo once videoInfo is set. It fills the whole screen from
     * that object, then starts the ad and recommendation requests, so those run only after a
     * successful metadata load.
     */
    public void setVideoUI() {
        // The history row is written before any view work, so a later failure in this method still
        // leaves the video in history.
        addHistoryTolocal(videoInfo);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(this);
        // Sizing is posted to run after layout; the posted code also picks the stream and starts
        // playback.
        setVideoAreaSize();
        // Above zero only when onPause captured a position earlier, so a first load starts from
        // the beginning.
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
        mMediaController.setTitle(videoInfo.title);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        // One comment page built from videoInfo; MyAdapter reads this list, so it must be filled
        // before the adapter is set.
        fragments = new ArrayList<HeaderViewPagerFragment>();
        fragments.add(VideoCommentPager.newInstance(videoInfo));
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // The cover thumbnail covers the player until onStart hides it when playback begins; with
        // no image URL the cover keeps whatever the layout gives it.
        if (!StringUtil.isNull(videoInfo.getThumb().getImg())) {
            Picasso.with(this).load(videoInfo.getThumb().getImg()).placeholder(R.mipmap.video_default).into(playerCover);
        }
        // The tab layout takes its labels from this array, not from MyAdapter.getPageTitle.
        String[] arr = new String[]{"视频推荐"};
        tabLayout.setViewPager(mViewPager, arr);
        // Tells the header pager which fragment's scrolling content to track; the page listener
        // below keeps it in step when the page changes.
        scrollableLayout.setCurrentScrollableContainer(fragments.get(0));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                scrollableLayout.setCurrentScrollableContainer(fragments.get(position));
            }
        });
        scrollableLayout.setVisibility(View.VISIBLE);
        // getDownloadFile and downloadMusic use this manager, so they rely on this method having
        // already run.
        downloadMusicManager = DownloadMusicService.getDownloadMusicManager(this);
        publisher.setText(videoInfo.publisher);
        videoTitle.setText(videoInfo.title);
        playCount.setText(videoInfo.play_count);
        like.setText("" + videoInfo.like_count);
        // The publish-time view shows the video's duration, formatted by XgoTimeUtils.
        mPublishTime.setText(XgoTimeUtils.stringForTime(videoInfo.getDuration()));
        if (!StringUtil.isNull(videoInfo.user_avatar)) {
            // NO_CACHE and NO_STORE make Picasso skip the memory cache for avatars, both for
            // reading and for storing.
            Picasso.with(this).load(videoInfo.user_avatar).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.mipmap.dance_music_default).
                    into(mPublishImg);
        }
        // The liked, favourited and followed flags from the server only switch views into their
        // active look; nothing here switches them back.
        if (videoInfo.is_like) {
            txLike.setText("已点赞");
            txLike.setTextColor(Color.parseColor("#d70051"));
            vGood.setImageResource(R.mipmap.v_like_ed);
        }
        if (videoInfo.is_favorite) {
            txCollection.setText("已收藏");
            txCollection.setTextColor(Color.parseColor("#d70051"));
            vCollection.setImageResource(R.mipmap.v_star_ed);
        }
        if (videoInfo.is_follow) {
            vFollow.setEnabled(false);
            vFollow.setBackgroundResource(R.drawable.radius_360_gery);
            vFollow.setText("已关注");
            vFollow.setTextColor(Color.parseColor("#cccccc"));
        }
        // Banner first, then recommendations; the two requests are independent and may complete in
        // either order.
        getOurAD();
        recommendVideo();
    }
    /**
     * Requests the first eight recommendations (pgstart 0, pgoffset 8). When code is 0 and the
     * list is non-empty, it installs a new VideoAdapter and then asks for two native ads. Any
     * other code shows the server message, and exceptions are only logged.
     */
    public void recommendVideo() {
        OkHttpUtils.get().url(GlobalContanst.VIDEO_PAGER_RECOMMEND + "?id=" + videoId + "&pgstart=0" + "&pgoffset=8"
        ).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e("comment_error:" + e);
            }
            @Override
            public void onResponse(String response) {
                LogUtil.e("videoRecomment:" + videoId + "||||||||" + response);
                try {
                    videoData = gson.fromJson(response, VideoListBean.class);
                    if (videoData.getCode() == 0) {
                        if (videoData.data.size() != 0 && videoData.data != null) {
                            videoList = videoData.data;
                            // The adapter must exist before the ad loaders run, because their
                            // callbacks call adapter.notifyDataSetChanged.
                            adapter = new VideoAdapter(videoList);
                            gridView.setAdapter(adapter);
                            getKuaiGuoAD();
                            getKuaiGuoADAtEnd();
                        }
                    } else {
                        StringUtil.showToast(VideoPlayerActivity.this, videoData.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Loads one native ad and inserts it at index 0 of videoList. The adapter renders position 0
     * ads as a normal video row styled as an ad. It writes nativeAD, which getKuaiGuoADAtEnd
     * overwrites, so clicks route through whichever instance was created last.
     */
    private void getKuaiGuoAD() {
        nativeAD = new NativeAD(this, "YOUR_KUAIGUO_NATIVE_AD_ID", new AbstractNativeAdListener() {
            @Override
            public void onADLoaded(final List<AdItem> lst) {
                // The SDK callback hands over the result and the list change plus notify are
                // posted to the UI thread, where the ListView reads the same list during layout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lst.size() > 0) {
                            AdItem adItem = lst.get(0);
                            BaseVideoBean baseVideoBean = new BaseVideoBean();
                            baseVideoBean.setAdItem(adItem);
                            // Inserting at index 0 shifts every recommendation down one row;
                            // VideoAdapter draws an ad at position 0 as a video-style row. With
                            // eight recommendations and both ads loaded, the list has ten rows,
                            // with ads at 0 and 9.
                            videoList.add(0, baseVideoBean);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        nativeAD.loadAD();
    }
    /**
     * Loads one native ad and appends it to videoList. Any ad not at position 0 is drawn by
     * VideoAdapter as a full card with an adHeight image. It also replaces nativeAD, so if it is
     * created after getKuaiGuoAD's instance, clicks on both ads go through this one.
     */
    private void getKuaiGuoADAtEnd() {
        nativeAD = new NativeAD(this, "YOUR_KUAIGUO_NATIVE_AD_ID", new AbstractNativeAdListener() {
            @Override
            public void onADLoaded(final List<AdItem> lst) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lst.size() > 0) {
                            AdItem adItem = lst.get(0);
                            BaseVideoBean baseVideoBean = new BaseVideoBean();
                            baseVideoBean.setAdItem(adItem);
                            videoList.add(baseVideoBean);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        nativeAD.loadAD();
    }
    /**
     * Asks the app's own server for a banner. JsonUtils turns the response into maps; a banner is
     * used only when the first map has code "0" and its "data" field parses into a first map
     * containing "url". Every other outcome, including a network error, falls back to the SDK
     * banner in setKuaiGuoAd.
     */
    private void getOurAD() {
        String url = GlobalContanst.GET_OUR_AD;
        OkHttpUtils.get().url(url).addHeader(GlobalContanst.COOKIE, GlobalContanst.COOKIE).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                setKuaiGuoAd();
            }
            @Override
            public void onResponse(String response) {
                ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                if (listMapByJson.size() > 0) {
                    Map<String, String> map = listMapByJson.get(0);
                    String code = map.get("code");
                    if ("0".equals(code)) {
                        String data = map.get("data");
                        ArrayList<Map<String, String>> dataList = JsonUtils.getListMapByJson(data);
                        if (dataList.size() > 0) {
                            Map<String, String> dataMap = dataList.get(0);
                            if (dataMap.size() > 0 && dataMap.containsKey("url")) {
                                setOurAD(dataMap);
                                // Returning here skips the fallback, so only one banner source
                                // fills the slot.
                                return;
                            }
                        }
                    }
                }
                setKuaiGuoAd();
            }
        });
    }
    /**
     * Shows the server banner as a clickable image. The slot height is 3/20 of the shorter screen
     * side; for a 1080x1920 screen that is 1080 * 3 / 20 = 162 px, at full width. A tap opens
     * WebViewActivity with the ad's url and name.
     */
    private void setOurAD(Map<String, String> dataMap) {
        // The ad response can arrive after the user has left; once the activity is finishing, no
        // views are added.
        if (!isFinishing()) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            int winW = dm.widthPixels;
            int winH = dm.heightPixels;
            int width = Math.min(winW, winH);
            int height = width * 3 / 20;
            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            baiduAd.setLayoutParams(rllp);
            final String image_file = dataMap.get("image_file");
            final String url = dataMap.get("url");
            final String name = dataMap.get("name");
            ImageView imageView = new ImageView(this);
            Glide.with(this).load(image_file).dontAnimate().into(imageView);
            baiduAd.addView(imageView);
            baiduAd.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent web = new Intent(VideoPlayerActivity.this, WebViewActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is set on the web intent before it is started from
                    // this activity's context.
                    web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    web.putExtra("web_view_url", url);
                    web.putExtra("web_thumb", "");
                    web.putExtra("intro", name);
                    web.putExtra("viewFlag", true);
                    startActivity(web);
                }
            });
        }
    }
    /**
     * Fills the slot with the SDK banner at full screen width and the same 3/20 height as
     * setOurAD. The slot is shown when an ad arrives and hidden when there is no ad or it is
     * closed. Each visibility change is posted through HandlerUtils rather than done directly in
     * the SDK callback.
     */
    private void setKuaiGuoAd() {
        if (!isFinishing()) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            int winW = dm.widthPixels;
            int winH = dm.heightPixels;
            int width = Math.min(winW, winH);
            int height = width * 3 / 20;
            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            baiduAd.setLayoutParams(rllp);
            BannerView banner1 = new BannerView(this, "YOUR_KUAIGUO_BANNER_AD_ID", 2, winW, height, true);
            banner1.setShowClose(false);
            // Passes 120 and 120 as the banner's two refresh values.
            banner1.setRefresh(120, 120);
            banner1.setAdListener(new AbstractBannerADListener() {
                @Override
                public void onADReceiv() {
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            baiduAd.setVisibility(View.VISIBLE);
                        }
                    });
                    Log.d("TAG", "banner1 onADReceiv");
                }
                @Override
                public void onNoAD(final int errCode) {
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            baiduAd.setVisibility(View.GONE);
                        }
                    });
                    Log.d("TAG", "banner1 onNoAD:" + errCode);
                }
                @Override
                public void onADClosed() {
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            baiduAd.setVisibility(View.GONE);
                        }
                    });
                }
                @Override
                public void onADOpenOverlay() {
                }
                @Override
                public void onADCloseOverlay() {
                }
                @Override
                public void onADLeftApplication() {
                }
            });
            banner1.loadAD();
            // The banner is added after loadAD is called, with the same layout params as its
            // container.
            baiduAd.addView(banner1, rllp);
        }
    }
    /**
     * A third banner variant using AdView and a place id, with the same 3/20 slot height. Its
     * listener shows the slot when an ad is shown and hides it on failure or close, touching the
     * view directly in each callback.
     */
    public void setAdvertisement() {
        if (!isFinishing()) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            int winW = dm.widthPixels;
            int winH = dm.heightPixels;
            int width = Math.min(winW, winH);
            int height = width * 3 / 20;
            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            baiduAd.setLayoutParams(rllp);
            String adPlaceId = "YOUR_BAIDU_AD_PLACE_ID";
            adView = new AdView(this, adPlaceId);
            baiduAd.addView(adView);
            adView.setListener(new AdViewListener() {
                @Override
                public void onAdSwitch() {
                    Log.w("123", "onAdSwitch");
                }
                @Override
                public void onAdShow(JSONObject info) {
                    Log.w("123", "onAdShow " + info.toString());
                    baiduAd.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdReady(AdView adView) {
                    Log.w("123", "onAdReady " + adView);
                }
                @Override
                public void onAdFailed(String reason) {
                    Log.w("123", "onAdFailed " + reason);
                    baiduAd.setVisibility(View.GONE);
                }
                @Override
                public void onAdClick(JSONObject info) {
                }
                @Override
                public void onAdClose(JSONObject info) {
                    Log.w("123", "onAdClose");
                    baiduAd.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * When this activity is the root of its task, as when a deep link opened it alone, starts
     * WelcomeActivity so that going back lands in the app. It returns false in both cases.
     */
    @Override
    public boolean afterBackClick() {
        if (isTaskRoot()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }
        return false;
    }
    /**
     * Dispatches clicks by view id. Comment, follow, favourite, like, study and download first
     * check for a stored _uauth token and show the login prompt when it is empty; download checks
     * inside showDownloadVideoDialog.
     */
    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.voice:
                // Playback pauses while speech input runs; mRecoListener resumes it after the last
                // result or on an error.
                mVideoView.pause();
                MobclickAgent.onEvent(this, "voice_click");
                StringUtil.voiceListen(this, mRecoListener);
                break;
            case R.id.comment_btn:
                if (StringUtil.isNull(PreUtils.getString(this, "_uauth", ""))) {
                    showLoginDialog();
                } else {
                    // After a COMMENT_REPLY broadcast, isReply sends the text as a reply to
                    // replyId; otherwise it becomes a top-level comment.
                    if (isReply) {
                        addPutoesComment(commentEdit.getText().toString(), replyId);
                    } else {
                        addComment(commentEdit.getText().toString());
                    }
                }
                break;
            case R.id.v_team:
                toDanceTeam();
                break;
            case R.id.v_follow:
                if (StringUtil.isNull(PreUtils.getString(this, "_uauth", ""))) {
                    showLoginDialog();
                } else {
                    addFollowTeam();
                }
                break;
            case R.id.download:
                showDownloadVideoDialog();
                break;
            case R.id.collection:
                if (StringUtil.isNull(PreUtils.getString(this, "_uauth", ""))) {
                    showLoginDialog();
                } else {
                    collection(videoInfo.id);
                }
                break;
            case R.id.likel:
                if (StringUtil.isNull(PreUtils.getString(this, "_uauth", ""))) {
                    showLoginDialog();
                } else {
                    userLike(videoInfo.id);
                }
                break;
            case R.id.share:
                MobclickAgent.onEvent(this, "hetail_pages_share");
                shareVideo();
                break;
            case R.id.study:
                if (StringUtil.isNull(PreUtils.getString(this, "_uauth", ""))) {
                    showLoginDialog();
                } else {
                    studyDance();
                }
                break;
        }
    }
    /**
     * Adds this video to the user's study list. The button is disabled first to stop repeat taps,
     * and neither callback enables it again. The server's "msg" is shown in a dialog, and
     * UPDATE_TEAM goes out locally whenever the response parses, whatever that message says.
     */
    public void studyDance() {
        study.setEnabled(false);
        StringUtil.showDialog(this, "添加中");
        OkHttpUtils.post().url(GlobalContanst.ADD_STUDY_DANCE).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("video_id", videoId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                StringUtil.closeDialog();
                e.printStackTrace();
            }
            @Override
            public void onResponse(String response) {
                StringUtil.closeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    new MaterialDialog.Builder(VideoPlayerActivity.this)
                            .content(jsonObject.getString("msg"))
                            .negativeText("确定")
                            .build().show();
                    Intent intent = new Intent("UPDATE_TEAM");
                    LocalBroadcastManager.getInstance(VideoPlayerActivity.this).sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Opens the share board with four platforms plus one custom button. A null share_media in the
     * click callback is treated as the custom button and shares a mini-program card (thumb, title,
     * remark, page path with video_id) to WEIXIN. Every other platform gets a UMVideo built from
     * the share URL plus the video id.
     */
    public void shareVideo() {
        final UMShareListener mShareListener = new CustomShareListener(this);
        ShareAction mShareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("share_wechat_xiaochengxu", "share_wechat_xiaochengxu", "share_wechat_xiaochengxu", "")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media == null) {
                            UMMin umMin = new UMMin(GlobalContanst.SHARE_VIDEO + videoInfo.id);
                            umMin.setThumb(new UMImage(VideoPlayerActivity.this, videoInfo.thumb.medium));
                            umMin.setTitle(videoInfo.title);
                            umMin.setDescription(videoInfo.remark);
                            umMin.setPath("page/sample/video/video?video_id=" + videoInfo.id);
                            umMin.setUserName("YOUR_MINI_PROGRAM_ID");
                            new ShareAction(VideoPlayerActivity.this).withMedia(umMin)
                                    .setPlatform(SHARE_MEDIA.WEIXIN)
                                    .setCallback(mShareListener).share();
                        } else {
                            UMVideo umVideo = new UMVideo(GlobalContanst.SHARE_VIDEO + videoInfo.id);
                            umVideo.setTitle(videoInfo.title);
                            umVideo.setThumb(new UMImage(VideoPlayerActivity.this, videoInfo.thumb.medium));
                            umVideo.setDescription(videoInfo.remark);
                            new ShareAction(VideoPlayerActivity.this).withMedia(umVideo)
                                    .setPlatform(share_media)
                                    .setCallback(mShareListener).share();
                        }
                    }
                });
        mShareAction.open();
        // The share is reported to the server as soon as the board opens, before a platform is
        // picked or a share completes.
        BasePromote.addShareToServer(this, "video_id", videoInfo.id);
    }
    /**
     * After the login check, opens the download dialog; its second argument is true when the song
     * has no download URL. On confirm, the video downloads if dVideo is set and the music if
     * dMusic is set and the song URL exists. For example, dVideo false, dMusic true and no song
     * URL downloads nothing and shows no toast; the toast appears only when both flags are false.
     */
    public void showDownloadVideoDialog() {
        if (StringUtil.isNull(PreUtils.getString(this, "_uauth", ""))) {
            showLoginDialog();
        } else {
            MobclickAgent.onEvent(this, "hetail_pages_download");
            final DownloadBaseDialog dialog = new DownloadBaseDialog(this, StringUtil.isNull
                    (videoInfo.song.getDownload_url()));
            dialog.setOnItemClickLitener(new DownloadBaseDialog.OnItemClickLitener() {
                @Override
                public void onDanceButton(boolean checkFlag) {
                    dMusic = checkFlag;
                }
                @Override
                public void onVideoButton(boolean checkFlag) {
                    dVideo = checkFlag;
                }
                @Override
                public void onButton(View view) {
                    if (dVideo) {
                        getDownloadFile(videoInfo.getDownload_url().getDownloadUrl());
                        MobclickAgent.onEvent(VideoPlayerActivity.this, "download_video");
                    }
                    if (dMusic && !StringUtil.isNull(videoInfo.song.download_url)) {
                        downloadMusic();
                        MobclickAgent.onEvent(VideoPlayerActivity.this, "download_dance");
                    }
                    if (!dVideo && !dMusic) {
                        StringUtil.showToast(VideoPlayerActivity.this, "没有选择下载内容");
                    }
                    dialog.dismiss();
                }
                @Override
                public void onClose(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Outside taps are disabled after show, so the dialog closes only through its own
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
        }
    }
    /**
     * Opens the publisher's team page. Old teams go to DanceTeamDetialActivity keyed by uid and
     * publisher name, with action "ABC" and NEW_TASK. Others go to TeamDetailUserActivity keyed by
     * team_id, with action "HIDE_JOIN".
     */
    public void toDanceTeam() {
        if (videoInfo.isOld_team()) {
            Intent intent = new Intent(this, DanceTeamDetialActivity.class);
            intent.setAction("ABC");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(GlobalContanst.BUNDLE_TEAM_ID, videoInfo.uid);
            intent.putExtra(GlobalContanst.BUNDLE_TEAM_TITLE, videoInfo.publisher);
            startActivity(intent);
        } else {
            Intent star = new Intent(this, TeamDetailUserActivity.class);
            LogUtil.e("videoplayer_teamID:" + videoInfo.team_id);
            star.putExtra("team_id", videoInfo.team_id);
            star.setAction("HIDE_JOIN");
            startActivity(star);
        }
    }
    /**
     * The position is captured only while the video is playing, so pausing an already paused video
     * keeps the previous mSeekPosition.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("v-onPause");
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            LogUtil.e(TAG, "v-onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }
    }
    /**
     * Posted to the layout so the width is measured. The height is width * 405 / 720, a 16:9 box;
     * a 1080 px width gives 437400 / 720 = 607 px after truncation. Then it picks playback: on
     * mobile without the auto-play setting it stops and asks, on mobile with it plays the SD
     * stream, and on Wi-Fi plays the Wi-Fi stream. On no network, or any network matching neither
     * check, nothing starts.
     */
    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                boolean mobile_switch = PreUtils.getBoolean(VideoPlayerActivity.this, GlobalContanst.MOBILE_SWITCH, false);
                if (NetWorkUtil.isMobileNetwork(VideoPlayerActivity.this) && !mobile_switch) {
                    // The flag stays true even after the user agrees; the positive button plays
                    // through startPlay, which calls start itself instead of relying on
                    // onPrepared.
                    CellularData = true;
                    mVideoView.stopPlayback();
                    new MaterialDialog.Builder(VideoPlayerActivity.this).title("流量提示")
                            .content("您现在处于移动网络环境，播放视频将会耗费你的流量，是否继续？")
                            .positiveText("继续播放")
                            .negativeText("暂停播放")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    startPlay(videoInfo.play_url.getSD());
                                    StringUtil.getSnackbar(tabLayout, "可前往设置页开启移动网络自动播放");
                                }
                            })
                            .build().show();
                } else if (NetWorkUtil.isMobileNetwork(VideoPlayerActivity.this) && mobile_switch) {
                    startPlay(videoInfo.play_url.getSD());
                } else if (NetWorkUtil.isWifiNetwork(VideoPlayerActivity.this)) {
                    // Errors while reading or starting the Wi-Fi stream are only logged, which
                    // leaves the player idle with the cover still showing.
                    try {
                        startPlay(videoInfo.play_url.getWifiPlay());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Records the path before handing it to the player, so the completion listener and download
     * record see the stream actually played.
     */
    public void startPlay(String path) {
        LogUtil.e("videoPlayUrl:" + path);
        videoPath = path;
        mVideoView.setVideoPath(path);
        mVideoView.requestFocus();
        mVideoView.start();
    }
    /**
     * Playback is paused and the last captured position is saved under SEEK_POSITION_KEY.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mVideoView.pause();
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }
    /**
     * Resumes from the captured position when one exists; on the first resume mSeekPosition is 0,
     * so playback is left to setVideoAreaSize.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("v-onresume");
        if (mSeekPosition > 0 && mVideoView != null) {
            mVideoView.seekTo(mSeekPosition);
            mVideoView.start();
        }
    }
    /**
     * Fullscreen stretches the video box to MATCH_PARENT on both sides and hides the bottom bar.
     * Leaving restores the cachedHeight from setVideoAreaSize and shows the bar. The action bar is
     * then switched through switchTitleBar with the inverse flag.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            ptr.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            ptr.setVisibility(View.VISIBLE);
        }
        switchTitleBar(!isFullscreen);
    }
    /**
     * Does nothing when the activity has no support action bar.
     */
    private void switchTitleBar(boolean show) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.hide();
            } else {
                supportActionBar.show();
            }
        }
    }
    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }
    /**
     * The cover image stays until the player reports its first start.
     */
    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        playerCover.setVisibility(View.GONE);
    }
    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }
    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }
    /**
     * Back first leaves fullscreen. Otherwise a task-root activity finishes and opens
     * WelcomeActivity, and any other case takes the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            if (isTaskRoot()) {
                finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivity(intent);
            } else {
                super.onBackPressed();
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Writes the video to local history, keeping at most 50 rows. If the id already exists its old
     * row is deleted, so re-adding moves it to the newest entry. Otherwise, when 50 rows exist,
     * the last row returned by queryAllVideoInfo is deleted first; 50 rows plus a new video leaves
     * 50. Errors are only logged.
     */
    public void addHistoryTolocal(Video videoInfo) {
        try {
            videoBeanList = historyDBUtils.queryAllVideoInfo();
            if (historyDBUtils.isExists(String.valueOf(videoInfo.getId()))) {
                historyDBUtils.deleteVideoInfo(String.valueOf(videoInfo.getId()));
                LogUtil.e("已存在删除");
            } else {
                if (videoBeanList.size() >= 50) {
                    // videoBean is pointed at the row being deleted and then overwritten below
                    // with the new video's values before it is saved.
                    videoBean = videoBeanList.get(videoBeanList.size() - 1);
                    historyDBUtils.deleteVideoInfo(videoBean.getId());
                    LogUtil.e("历史记录超过50条，删除最早一条");
                }
            }
            // The shared videoBean is refilled field by field, so every field saved comes from the
            // current video, whatever object it held before.
            videoBean.setImg(videoInfo.thumb.large);
            videoBean.setTitle(videoInfo.title);
            videoBean.setId(String.valueOf(videoInfo.id));
            videoBean.setPlay_count("" + videoInfo.play_count);
            videoBean.setComment_count("" + videoInfo.comment_count);
            videoBean.setPub_time(new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date()));
            historyDBUtils.addVideoInfo(videoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reusable holder for the history row; addHistoryTolocal overwrites its fields on each call
     * and may replace the instance itself.
     */
    BaseVideoBean videoBean = new BaseVideoBean();
    /**
     * Follows the video's team by uid. A toast shows only for errno "0", but the button switches
     * to its followed look whenever the response parses and errno is non-null, since that code
     * sits outside the check.
     */
    private void addFollowTeam() {
        OkHttpUtils.post().addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", "")).addParams("type", "team")
                .addParams("typeid", String.valueOf(videoInfo.getUid()))
                .url(GlobalContanst.USER_FOLLOW_ADD).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            registerData = gson.fromJson(response, RegisterData.class);
                            if (registerData.getErrno().equals("0")) {
                                StringUtil.showToast(VideoPlayerActivity.this, registerData.getMsg().toString());
                            }
                            vFollow.setEnabled(false);
                            vFollow.setBackgroundResource(R.drawable.radius_360_gery);
                            vFollow.setText("已关注");
                            vFollow.setTextColor(Color.parseColor("#cccccc"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Sends a like and bumps the shown count first. The bump is skipped when like_count contains
     * 万, since that text is not a plain integer. Because videoInfo.like_count itself is not
     * updated, "41" shows 42 on every tap. The liked look is applied only when errno is "0";
     * otherwise the server message appears in a snackbar.
     */
    private void userLike(int id) {
        MobclickAgent.onEvent(this, "hetail_pages_like");
        if (!videoInfo.like_count.contains("万")) {
            String likeNum = videoInfo.getLike_count();
            int count = Integer.valueOf(likeNum) + 1;
            like.setText("" + count);
        }
        String url = GlobalContanst.USER_LIKE + "?type=video&typeid=" + id;
        OkHttpUtils.get().url(url
        ).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e("collection_error:" + e);
            }
            @Override
            public void onResponse(String response) {
                LogUtil.e("collection_result:" + response);
                try {
                    RegisterData registerData = gson.fromJson(response, RegisterData.class);
                    if (registerData.getErrno().equals("0")) {
                        txLike.setText("已点赞");
                        txLike.setTextColor(Color.parseColor("#d70051"));
                        vGood.setImageResource(R.mipmap.v_like_ed);
                    } else {
                        StringUtil.getSnackbar(tabLayout, registerData.getMsg().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Final file URL returned by the download-URL request; kept as a field for the download record
     * and its log line.
     */
    String downloadUrl;
    /**
     * Resolves a downloadable URL for the video, then queues it. The quality parameter is the last
     * three characters of the given URL; a URL ending in "abc" sends quality=abc. On errno "0", it
     * stops when the shared download map is at DOWNLOAD_MAX_COUNT, or when isNotNull returns
     * false, which this code treats as already downloaded. Otherwise it registers and queues the
     * file as type 2 and notifies listeners with UPDATE_MEDIA_LIST.
     */
    public void getDownloadFile(String url) {
        // The host is a setting ("DOWNLOAD_HOST"), sample.example by default.
        String requestUrl = PreUtils.getString(this, "DOWNLOAD_HOST", "http://sample.example") + "/api/?m=get_mobile_down_url&type=video&id="
                + videoInfo.getId() + "&quality=" + url.substring(url.length() - 3, url.length());
        OkHttpUtils.get().url(requestUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(String response) {
                try {
                    DownloadBean downloadBean = gson.fromJson(response, DownloadBean.class);
                    if (downloadBean.getErrno().equals("0")) {
                        downloadUrl = downloadBean.getResponse().getUrl();
                        if (application.downloadCount.size() >= GlobalContanst.DOWNLOAD_MAX_COUNT) {
                            StringUtil.getSnackbar(tabLayout, "最多同时下载" + GlobalContanst.DOWNLOAD_MAX_COUNT + "个资源，请等待其他下载完成后再试。");
                            return;
                        }
                        if (!downloadMusicManager.isNotNull(downloadUrl)) {
                            StringUtil.showToast(VideoPlayerActivity.this, "该资源已经下载过了。");
                            return;
                        }
                        // The file name is the cleaned title, an underscore, a random number from
                        // 0 to 99 and ".mp4", so repeated downloads of one title usually get
                        // different names.
                        String target = GlobalContanst.DOWNLOAD_PATH_VIDEO + fileNamePart(videoInfo.getTitle()) + "_" + random.nextInt(100) + ".mp4";
                        // The URL goes into the application-wide map used for the
                        // concurrent-download limit before the download is queued.
                        application.downloadCount.put(downloadUrl, downloadUrl);
                        downloadMusicManager.addNewDownload(downloadUrl, videoInfo.getTitle(), videoInfo.getPublisher(), target, true, false, null, videoPath,
                                videoInfo.getThumb().getImg(), 2, videoInfo.getAlbum_id() + "");
                        LogUtil.e("视频-downloadUrl:" + downloadUrl);
                        StringUtil.showToast(VideoPlayerActivity.this, videoInfo.getTitle() + "已加入下载列表。");
                        BasePromote.addDownloadToServer(VideoPlayerActivity.this, videoInfo.id, "video");
                        LocalBroadcastManager.getInstance(VideoPlayerActivity.this).sendBroadcast(new Intent("UPDATE_MEDIA_LIST"));
                    }
                } catch (Exception e) {
                    StringUtil.showToast(getApplicationContext(), "下载失败。");
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Queues the video's song as an mp3 (type 1), with the same concurrent-limit and
     * already-downloaded checks as getDownloadFile. The target name is the cleaned song title and
     * cleaned song id joined by an underscore. Any exception shows a failure toast and is logged.
     */
    public void downloadMusic() {
        try {
            if (JalviNiaApplication.getInstance().downloadCount.size() >= GlobalContanst.DOWNLOAD_MAX_COUNT) {
                StringUtil.showToast(this, "最多同时下载" + GlobalContanst.DOWNLOAD_MAX_COUNT + "个资源，请等待其他下载完成后再试。");
            } else {
                if (!downloadMusicManager.isNotNull(videoInfo.song.download_url)) {
                    StringUtil.showToast(this, "该资源已经下载过了。");
                } else {
                    String target = GlobalContanst.DOWNLOAD_PATH_MUSIC + fileNamePart(videoInfo.song.title) + "_" + fileNamePart(videoInfo.song.id) + ".mp3";
                    application.downloadCount.put(videoInfo.song.download_url, videoInfo.song.download_url);
                    downloadMusicManager.addNewDownload(videoInfo.song.download_url, videoInfo.song.title, videoInfo.song.singer, target,
                            true, false, null, videoInfo.song.relationVideoUrl, videoInfo.song.thumb, 1, videoInfo.getAlbum_id() + "");
                    LogUtil.e("音乐-downloadUrl:" + videoInfo.song.download_url);
                    BasePromote.addDownloadToServer(this, Integer.parseInt(videoInfo.song.id), "song");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATE_MEDIA_LIST"));
                    StringUtil.showToast(this, "《" + videoInfo.song.title + ".mp3》 已加入下载列表。");
                }
            }
        } catch (Exception e) {
            StringUtil.showToast(getApplicationContext(), "下载失败。");
            e.printStackTrace();
        }
    }

    /**
     * Replaces both slash kinds with underscores so a title can't add directory levels to the
     * target path; "A/B\C" becomes "A_B_C", and a null name becomes "null".
     */
    private static String fileNamePart(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    VideoAdapter adapter;

    /**
     * List adapter for the recommendation rows. It holds the same list object the activity and ad
     * loaders change, so an inserted ad appears after notifyDataSetChanged. Every row uses one
     * layout with a video block and an ad-card block, and getView shows one of them.
     */
    class VideoAdapter extends BaseAdapter {
        public VideoAdapter(List<BaseVideoBean> videoList) {
            this.videoList = videoList;

            // Card image height is 9/16 of the screen width minus twice super_space. At 1080 px
            // wide with a 30 px space: (1080 - 60) * 9 / 16 = 573 after truncation. The field's
            // initial 185 is always replaced here.
            float dimension = getResources().getDimension(R.dimen.super_space) * 2;
            adHeight = (int) ((getResources().getDisplayMetrics().widthPixels - dimension) * 9 / 16);
        }

        List<BaseVideoBean> videoList;
        int adHeight = 185;

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through ViewHolder, so each branch sets the visibility of both blocks and
         * the count colour; otherwise a recycled row would keep the previous item's look. Rows
         * fall into three kinds: recommended video, ad at position 0 drawn as a video row, and ad
         * elsewhere drawn as a card.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseVideoBean baseVideoBean = videoList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(VideoPlayerActivity.this, R.layout.item_video_with_kuaiguo, null);

                viewHolder = new ViewHolder();
                //视频
                viewHolder.mHisimg = (ImageView) convertView.findViewById(R.id.video_img);
                viewHolder.mHisTitle = (TextView) convertView.findViewById(R.id.video_title);
                viewHolder.mHisCount = (TextView) convertView.findViewById(R.id.video_watch_count);
                // The count view is forced visible when a row is created, because both the video
                // and position-0 ad rows write into it.
                viewHolder.mHisCount.setVisibility(View.VISIBLE);
                viewHolder.kuaiGuoAd = (RelativeLayout) convertView.findViewById(R.id.kuaiguo_ad);
                viewHolder.adImg = (RoundedImageView) convertView.findViewById(R.id.ad_img);
                viewHolder.adText = (TextView) convertView.findViewById(R.id.ad_text);
                viewHolder.video = (RelativeLayout) convertView.findViewById(R.id.video);
                viewHolder.ad_titlel = (TextView) convertView.findViewById(R.id.ad_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //视频
            if (baseVideoBean.getAdItem() == null) {
                viewHolder.kuaiGuoAd.setVisibility(View.GONE);
                viewHolder.video.setVisibility(View.VISIBLE);
                viewHolder.mHisTitle.setText(baseVideoBean.title);
                viewHolder.mHisCount.setText("" + baseVideoBean.play_count);
                viewHolder.mHisCount.setTextColor(getResources().getColor(R.color.font_small));
                Glide.with(VideoPlayerActivity.this).load(baseVideoBean.getImg())
                        .asBitmap().placeholder(R.mipmap.video_default).into(viewHolder.mHisimg);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BasePromote.toPlayVideo(VideoPlayerActivity.this, baseVideoBean.getId());
                    }
                });
            } else {
                final AdItem adItem = baseVideoBean.getAdItem();
                // Takes the first image URL; without one the placeholder shows.
                String adImageUrl = adItem.getAurl() != null && adItem.getAurl().length > 0 ? adItem.getAurl()[0] : null;

                String title = adItem.getTitle();
                String text = adItem.getText();
                // Swaps the two strings so the longer one becomes the title; a title "Buy" with
                // text "Great shoes on sale" is shown the other way round.
                if (title.length() < text.length()) {
                    String temp = title;
                    title = text;
                    text = temp;
                }
                // An ad at the head of the list borrows the video row: the ad title goes in the
                // title view, and the short text, prefixed with the [广告] label, goes in the count
                // view in the blue_three colour.
                if (position == 0) {
                    viewHolder.kuaiGuoAd.setVisibility(View.GONE);
                    viewHolder.video.setVisibility(View.VISIBLE);
                    viewHolder.mHisTitle.setText(title);
                    viewHolder.mHisCount.setText("[广告] " + text);
                    viewHolder.mHisCount.setTextColor(getResources().getColor(R.color.blue_three));
                    // Image loads are skipped once the activity is finishing, leaving the previous
                    // or placeholder image.
                    if (!isFinishing()) {
                        Glide.with(VideoPlayerActivity.this).load(adImageUrl).asBitmap().placeholder(R.mipmap.video_default).into(viewHolder.mHisimg);
                    }
                } else {
                    viewHolder.kuaiGuoAd.setVisibility(View.VISIBLE);


                    // Sets the card image height to adHeight through its layout params each time
                    // the row is bound.
                    ViewGroup.LayoutParams layoutParams = viewHolder.adImg.getLayoutParams();
                    layoutParams.height = adHeight;
                    viewHolder.adImg.setLayoutParams(layoutParams);

                    viewHolder.video.setVisibility(View.GONE);
                    viewHolder.adText.setText(title);
                    viewHolder.ad_titlel.setText(text);

                    // Visibility of adText follows the text string, even though adText shows the
                    // title after the swap.
                    if (TextUtils.isEmpty(text)) {
                        viewHolder.adText.setVisibility(View.GONE);
                    } else {
                        viewHolder.adText.setVisibility(View.VISIBLE);
                    }
                    if (!isFinishing()) {
                        Glide.with(VideoPlayerActivity.this).load(adImageUrl).asBitmap().placeholder(R.mipmap.video_default).into(viewHolder.adImg);
                    }
                }

                // Exposure is reported on every bind of an ad row, including rebinds while
                // scrolling.
                adItem.onExposured(convertView);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks go through whichever NativeAD instance was created last, and are
                        // ignored if none exists.
                        if (nativeAD != null) {
                            nativeAD.handleClick(v, adItem);
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            RoundedImageView adImg;
            TextView adText;
            RelativeLayout kuaiGuoAd;
            RelativeLayout video;
            TextView ad_titlel;

            //视频
            ImageView mHisimg;
            TextView mHisTitle;
            TextView mHisCount;
        }
    }

    /**
     * Last native ad loader created; the adapter's ad-row click handler uses it.
     */
    private NativeAD nativeAD;

    /**
     * Asks the user to log in. Confirming sets the application's loginTag before LoginActivity
     * opens; cancelling leaves things as they were.
     */
    public void showLoginDialog() {
        new MaterialDialog.Builder(this).content("尚未登录，是否需要立即登录？")
                .positiveText("去登录")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        application.loginTag = true;
                        StringUtil.startActivity(VideoPlayerActivity.this, LoginActivity.class);
                    }
                })
                .build().show();
    }
    /**
     * Adds the video to favourites. Success (errno "0") switches the favourite text and icon to
     * their active look, a server error shows its message in a snackbar, a network error shows a
     * failure snackbar, and parse exceptions are dropped without a log.
     */
    public void collection(int id) {
        MobclickAgent.onEvent(this, "hetail_pages_collect");
        String url = GlobalContanst.USER_COLLECTION_ADD + "?type=video&typeid=" + id;
        OkHttpUtils.get().url(url
        ).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e("collection_error:" + e);
                StringUtil.getSnackbar(tabLayout, "收藏失败");
            }
            @Override
            public void onResponse(String response) {
                LogUtil.e("collection_result:" + response);
                try {
                    RegisterData registerData = gson.fromJson(response, RegisterData.class);
                    if (registerData.getErrno().equals("0")) {
                        txCollection.setText("已收藏");
                        txCollection.setTextColor(Color.parseColor("#d70051"));
                        vCollection.setImageResource(R.mipmap.v_star_ed);
                    } else {
                        StringUtil.getSnackbar(tabLayout, registerData.getMsg().toString());
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Posts a top-level comment. The box is cleared and the keyboard hidden before the request, so
     * the text survives only as the content parameter. With errno "0", a true "status" shows the
     * message with a points icon and asks the profile to refresh; otherwise the top-level "msg" is
     * toasted. UPDATE_COMMENT_LIST goes out either way.
     */
    public void addComment(final String content) {
        commentEdit.setText("");
        StringUtil.HideKeyboard(tabLayout);
        OkHttpUtils.post().url(GlobalContanst.USER_COMMENT_ADD + "?typeid=" + videoInfo.id)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("type", "video")
                .addParams("content", content)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(String result) {
                LogUtil.e("评论结果：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject response = jsonObject.getJSONObject("response");
                    String errNo = jsonObject.getString("errno");
                    // The response message is stored on the application as shareMsg before errno
                    // is checked.
                    JalviNiaApplication.getInstance().shareMsg = response.getString("msg");
                    if (errNo.equals("0")) {
                        if (response.getBoolean("status")) {
                            Toast mToast = Toast.makeText(VideoPlayerActivity.this, response.getString("msg"), Toast.LENGTH_LONG);
                            // The points icon is put at index 0 of the toast's view, now laid out
                            // horizontally, so it sits to the left of the message.
                            LinearLayout toastView = (LinearLayout) mToast.getView();
                            toastView.setOrientation(LinearLayout.HORIZONTAL);
                            ImageView pointsIcon = new ImageView(JalviNiaApplication.getInstance().getApplicationContext());
                            pointsIcon.setPadding(10, 0, 32, 0);
                            pointsIcon.setImageResource(R.mipmap.jifen);
                            toastView.addView(pointsIcon, 0);
                            mToast.show();
                            Intent intent = new Intent("UPDATE_MY_PROFILE");
                            LocalBroadcastManager.getInstance(VideoPlayerActivity.this).sendBroadcast(intent);
                        } else {
                            StringUtil.showToast(VideoPlayerActivity.this, jsonObject.getString("msg"));
                        }
                        Intent intent = new Intent("UPDATE_COMMENT_LIST");
                        LocalBroadcastManager.getInstance(VideoPlayerActivity.this).sendBroadcast(intent);
                    } else {
                        StringUtil.showToast(VideoPlayerActivity.this, "评论失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts a reply with the parent comment id in the "parent" query parameter, then clears the
     * box and restores the default hint. isReply is reset on both success and error, so the next
     * send is a top-level comment unless another COMMENT_REPLY broadcast comes in.
     */
    public void addPutoesComment(String content, final String id) {
        StringUtil.HideKeyboard(vCollection);
        commentEdit.setHint("我也说两句");
        commentEdit.setText("");
        OkHttpUtils.post().url(GlobalContanst.USER_COMMENT_ADD + "?typeid=" + videoInfo.id + "&parent=" + id)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("type", "video")
                .addParams("content", content)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                isReply = false;
            }
            @Override
            public void onResponse(String response) {
                isReply = false;
                LogUtil.e("p_result:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("errno").equals("0")) {
                        // LocalBroadcastManager delivers only to receivers registered with it;
                        // this class's own receiver uses registerReceiver, so it does not get this
                        // broadcast.
                        Intent intent = new Intent(GlobalContanst.COMMENT_REPLY);
                        LocalBroadcastManager.getInstance(VideoPlayerActivity.this).sendBroadcast(intent);
                        StringUtil.showToast(VideoPlayerActivity.this, "回复成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * On each edit the three callbacks run as before, on, then after; afterTextChanged has the
     * final say. The button ends up enabled exactly when the trimmed text is non-empty, so "  "
     * leaves it disabled with the radius_button background. Non-blank text keeps the radius_red
     * background set in beforeTextChanged.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            commentBtn.setEnabled(false);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            commentBtn.setEnabled(true);
            commentBtn.setBackgroundResource(R.drawable.radius_red);
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() < 1 || TextUtils.isEmpty(s.toString().trim())) {
                commentBtn.setEnabled(false);
                commentBtn.setBackgroundResource(R.drawable.radius_button);
            } else {
                commentBtn.setEnabled(true);
            }
        }
    };
    /**
     * Collects the partial results of one voice session; it is replaced with an empty buffer after
     * the last one.
     */
    private StringBuffer mTextBuffer = new StringBuffer();//用来存储识别到的语音文本
    /**
     * Each partial result is parsed and appended, and the whole buffer is written into the comment
     * box, so the box shows everything recognised so far. The last result, or an error, resumes
     * playback.
     */
    private RecognizerDialogListener mRecoListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = StringUtil.parseVoice(results.getResultString());
            mTextBuffer.append(text);
            commentEdit.setText(mTextBuffer.toString());
            if (isLast) {
                mTextBuffer = new StringBuffer();
                mVideoView.start();
            }
        }
        public void onError(SpeechError error) {
            mVideoView.start();
        }
    };

    /**
     * Passes activity results on to UMShareAPI so the share SDK can finish a share started from
     * shareVideo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the banner AdView and the player, unregisters the receiver, and sends the play
     * position as an analytics value with type "video". The unregister and analytics steps share
     * one try block, so a failure in either is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

        if (mVideoView != null) {
            mVideoView.suspend();
            mVideoView.stopPlayback();
        }
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            Map<String, String> map = new HashMap<>();
            map.put("type", "video");
            MobclickAgent.onEventValue(this, "the_user_play", map, mVideoView.getCurrentPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is registered with the system each time the activity starts; its three actions
     * are handled in onReceive.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalContanst.ACTION_PLAY_VIDEO);
        filter.addAction(GlobalContanst.ACTION_STOP_VIDEO);
        filter.addAction(GlobalContanst.COMMENT_REPLY);
        registerReceiver(receiver, filter);
    }
    /**
     * Play and stop actions resume or pause the player. COMMENT_REPLY stores the parent id, shows
     * the reply name as the hint, focuses the box and opens the keyboard, and sets isReply so the
     * next send becomes a reply.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GlobalContanst.ACTION_PLAY_VIDEO.equals(action)) {
                mVideoView.start();
            } else if (GlobalContanst.ACTION_STOP_VIDEO.equals(action)) {
                mVideoView.pause();
            } else if (GlobalContanst.COMMENT_REPLY.equals(action)) {
                replyId = intent.getStringExtra("id");
                commentEdit.setHint(intent.getStringExtra("reply_name"));
                commentEdit.requestFocus();
                StringUtil.ShowKeyboard(commentEdit);
                isReply = true;
            }
        }
    };

    /**
     * Shows an action sheet with a single report item. Picking it only shows a confirmation toast
     * and closes the sheet; no request is sent.
     */
    @Override
    public void onRightClick(boolean menuOpen) {
        final String items[] = {"举报"};
        final ActionSheetDialog dia = new ActionSheetDialog(VideoPlayerActivity.this, items, null);
        dia.isTitleShow(false).layoutAnimation(null)
                .cancelText("取消").cancelText(Color.parseColor("#d70051")).show();
        dia.setCanceledOnTouchOutside(false);
        dia.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringUtil.showToast(VideoPlayerActivity.this, "已举报");
                dia.dismiss();
            }
        });
    }

    /**
     * Finishes first, then opens WelcomeActivity when this activity was the root of its task, so
     * the user is not dropped out of the app.
     */
    @Override
    public void onBackClick(boolean menuOpen) {
        finish();
        if (isTaskRoot()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Pager adapter that serves the pages in fragments by position. Its titles cover positions 0
     * and 1 and return an empty string for any other position.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            String s = "";
            switch (position) {
                case 0:
                    s = "评论";
                    break;
                case 1:
                    s = "推荐";
                    break;
            }
            return s;
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
