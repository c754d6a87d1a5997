/*
 * Plays a chosen video in a looping player and lets the user pick a background image from a
 * three-column grid before moving on to the next upload screen. onCreate binds the views, creates
 * the wake lock and reads the video path from the launching intent. It then requests background
 * images from the server and falls back to the JSON cached in preferences when the request fails.
 * Grid position 0 is a fixed "no background" entry, and fetched entries are inserted after it.
 * Tapping the right toolbar text passes the selected image path, the video path and the video's
 * dimensions to the next activity.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.db.videouploaddb.VideoShootDaoImpl;
import com.jalvinia.mediaplayer.UniversalMediaController;
import com.jalvinia.mediaplayer.UniversalVideoView;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewUploadVideoActivity extends NewBaseActivity implements UniversalMediaController.OnBackClickLinster, UniversalVideoView.VideoViewCallback, View.OnClickListener {
    private RelativeLayout mAppBar;
    private ImageButton mBackIcon;
    private TextView mToolbarTitle;
    private TextView mRightTx;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    private FrameLayout mVideoLayout;
    private RecyclerView mBgRecyclerview;
    private ImageView mZheZhao;
    private BgImageAdapter adapter;
    private ArrayList<Map<String, String>> bgImgList;
    private File file;
    private String playUrl;
    private String videoTitle;
    /**
     * Created in initListener and acquired in onResume, so onCreate has to create it before the
     * first resume.
     */
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Position 0 is the placeholder entry, and choosing it clears the overlay and the selection.
     */
    private int selectPostion = 0;
    /**
     * An empty string means no background is chosen, and it is passed on as the "select" extra in
     * that state.
     */
    private String selectImageUrl = "";
    /**
     * True when the video came from the "SelectedAction_video" action and false for
     * "SelectedActionImage_5".
     */
    private boolean localVieo;
    private boolean isFullscreen;
    /**
     * Set once the layout is measured in setVideoAreaSize, and reused by onScaleChange to restore
     * the normal height after fullscreen.
     */
    private int cachedHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_upload_video);
        // The order matters: initView binds the views that the other steps use, and initData
        // creates bgImgList and the adapter that addBG later fills.
        initView();
        initListener();
        initData();
        getDataFormUri();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while the activity is visible, and the lock is released again in
        // onPause.
        wakeLock.acquire();
        if (mVideoView != null)
            mVideoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
        }
    }

    /**
     * Expects the intent action to be one of the two handled values; each action reads the video
     * path and title from different extras.
     */
    private void initData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action.equals("SelectedAction_video")){
            localVieo = true;
            playUrl = intent.getStringExtra("selectItem");
            // A local video gets the current time in milliseconds, as text, for its title.
            videoTitle =System.currentTimeMillis() + "";
        }else if (action.equals("SelectedActionImage_5")){
            localVieo = false;
            playUrl = intent.getStringExtra("filePath");
            videoTitle = intent.getStringExtra("fileName");
        }
        file = new File(playUrl);

        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(this);
        setVideoAreaSize();
        mMediaController.setTitle(videoTitle);
        mMediaController.setTopTitleHide(true);
        // Sets the same path again and restarts it on completion, so the video loops.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.setVideoPath(playUrl);
                mVideoView.start();
            }
        });
        mVideoView.start();

        // Placeholder entry with isFirst "1" and empty URLs; it stays at index 0 because addBG
        // inserts after it.
        bgImgList = new ArrayList<>();
        Map<String,String> map1 =new HashMap<>();
        map1.put("isFirst","1");
        map1.put("imageurl","");
        map1.put("imageDownLoadUrl","");
        map1.put("isSelect","0");
        bgImgList.add(map1);

        final GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mBgRecyclerview.setLayoutManager(layoutManager);
        adapter = new BgImageAdapter(this, bgImgList, new BgImageAdapter.ClickPositonCallBack() {
            @Override
            public void callBack(int position,File imageFile) {
                selectPostion = position;
                if (selectPostion == 0){
                    mZheZhao.setImageResource(R.color.tranparent);
                    selectImageUrl = "";
                }else {
                    selectImageUrl = imageFile.getAbsolutePath();
                    // Skips the Glide load when the activity is already finishing.
                    if (!isFinishing()){

                        Glide.with(NewUploadVideoActivity.this).load(imageFile).asBitmap().into(mZheZhao);

                    }
                }

            }
        });
        mBgRecyclerview.setAdapter(adapter);
    }
    //获取服务器背景图片
    private void getDataFormUri() {
        // GET request with type=2 and the session cookie. A reply whose first element has code "0"
        // counts as success; any other code, or a network error, uses the cached list instead.
        OkHttpUtils.get().url(GlobalContanst.GET_VIDEO_BG_HEAD+"?type="+2).addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this)).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // A toast is shown only when nothing is cached under "video_bg".
                String video_bg = PreUtils.getString(NewUploadVideoActivity.this,"video_bg","");
                if (TextUtils.isEmpty(video_bg)){
                    showToast("请求失败，请先检查手机网络设置");
                }else {
                    onErrorLoad(video_bg);
                }
            }

            @Override
            public void onResponse(String response) {
                ArrayList<Map<String, String>> mapList = JsonUtils.getListMapByJson(response);
                if (mapList.size() > 0) {
                    Map<String, String> map = mapList.get(0);
                    if ("0".equals(map.get("code"))) {
                        String data = map.get("data");
                        // Caches the raw data string so a later failed request can still fill the
                        // grid.
                        PreUtils.setString(NewUploadVideoActivity.this,"video_bg",data);
                        ArrayList<Map<String, String>> mapList1 = JsonUtils.getListMapByJson(data);
                        if (mapList1.size() > 0) {
                            addBG(mapList1);
                        }
                    } else {
                        String video_bg = PreUtils.getString(NewUploadVideoActivity.this,"video_bg","");
                        if (TextUtils.isEmpty(video_bg)){
                            showToast(map.get("msg"));
                        }else {
                            onErrorLoad(video_bg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses the cached JSON string with the same list format as a live response.
     */
    private void onErrorLoad(String data) {
        ArrayList<Map<String, String>> mapList1 = JsonUtils.getListMapByJson(data);
        if (mapList1.size() > 0) {
            addBG(mapList1);
        }
    }

    /**
     * Each entry is inserted at index 1, so the placeholder stays first and the server order is
     * reversed: [A, B, C] becomes [placeholder, C, B, A].
     */
    private void addBG(ArrayList<Map<String, String>> mapList) {
        VideoShootDaoImpl db = new VideoShootDaoImpl(this);
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> map1 = mapList.get(i);
            map1.put("isFirst", "0");
            // Copies img_a and img_b into the keys the adapter reads; img_a also serves as the
            // lookup key for the local existence check.
            map1.put("imageurl", map1.get("img_a"));
            map1.put("imageDownLoadUrl", map1.get("img_b"));
            // Marks whether the database already has this image, stored as "1" or "0".
            boolean exists = db.isExists(map1.get("img_a"));
            if (exists) {
                map1.put("exists", "1");
            } else {
                map1.put("exists", "0");
            }
            map1.put("isSelect", "0");
            bgImgList.add(1, map1);
        }
        adapter.notifyDataSetChanged();
    }
    private void setVideoAreaSize() {
        // Posted so that the width is read after layout; a height computed earlier would be 0.
        mVideoLayout.post(new Runnable() {
            public void run() {
                int width = mVideoLayout.getWidth();
                // Gives a 16:9 area, for example width 1080 → 1080 × 405 / 720 = 607.5, truncated
                // to 607.
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                // The video path is set only here, once the size is known.
                mVideoView.setVideoPath(playUrl);
                mVideoView.requestFocus();
            }
        });
    }
    private void initListener() {
        mMediaController.setOnBackClickLinster(this);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while the lock is held.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Lock");
    }


    private void initView() {
        mAppBar = (RelativeLayout) findViewById(R.id.appbar);
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mBackIcon.setOnClickListener(this);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mRightTx = (TextView) findViewById(R.id.right_tx);
        mRightTx.setOnClickListener(this);
        mVideoLayout = (FrameLayout) findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        mBgRecyclerview = (RecyclerView) findViewById(R.id.bg_recyclerview);
        mZheZhao = (ImageView) findViewById(R.id.zhezhao);
        mToolbarTitle.setText("背景选择");
    }

    @Override
    public void onBackClick(boolean landScape) {
        // The controller's back button returns to LocalVideoActivity and closes this screen.
        startActivity(new Intent(this,LocalVideoActivity.class));
        finish();
    }

    @Override
    public void onRightClick(boolean landScape) {

    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen fills the parent and hides the grid and title bar; leaving fullscreen goes
        // back to cachedHeight and shows them again.
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mBgRecyclerview.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mBgRecyclerview.setVisibility(View.VISIBLE);
        }
        switchTitleBar(!isFullscreen);
    }

    private void switchTitleBar(boolean show) {
        if (show){

            mAppBar.setVisibility(View.VISIBLE);
        }else {
            mAppBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the upload screen started with request code 100 returns result
        // 101.
        if (requestCode == 100 && resultCode == 101){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens LocalVideoActivity before the default back handling finishes this activity.
        startActivity(new Intent(this,LocalVideoActivity.class));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon:
                startActivity(new Intent(this,LocalVideoActivity.class));
                finish();
                break;
            case R.id.right_tx:

                // Defaults to 640×480 when the player is null; otherwise the player's actual video
                // size is used.
                int videoWidth = 640;
                int videoHeight = 480;
                MediaPlayer mediaPlayer = mVideoView.getMediaPlayer();;
                if(mediaPlayer!=null)
                {
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                }
                Intent intent = new Intent(this,NewUploadVideoWithHeadActivity.class);
                intent.putExtra("select",selectImageUrl);
                intent.putExtra("video",playUrl);
                intent.putExtra("videoWidth",videoWidth);
                intent.putExtra("videoHeight",videoHeight);
                // Starts the next screen with request code 100 and then finishes this one right
                // away.
                startActivityForResult(intent,100);
                finish();
                break;
        }
    }
}
