/*
 * Local video screen that stacks a UniversalVideoView under a UniversalMediaController in a black
 * FrameLayout. It points the controller's buttons and the view's callbacks back at itself, then
 * loads the file path from the intent and starts playback. initData uses the views created in
 * initView, so it must run after it. The prepared listener makes playback loop. Playback is paused
 * in onPause and stopped in onDestroy.
 */
package com.jalvinia.mediaplayer;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvinia.activity.BaseActivity;

/**
 * 播放已下载（或草稿）的本地视频：extras "playUrl"（文件路径）、"videoTitle"
 */
public class DownloadPlayerActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback,
        UniversalMediaController.OnBackClickLinster {

    UniversalVideoView mVideoView;
    UniversalMediaController mMediaController;

    @Override
    protected void initView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new UniversalVideoView(this);
        mMediaController = new UniversalMediaController(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.addView(mMediaController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void initListener() {
        mMediaController.setOnBackClickLinster(this);
        mVideoView.setVideoViewCallback(this);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on every prepare, so the file replays from the start instead of
                // ending until the screen closes.
                mp.setLooping(true);
            }
        });
    }

    @Override
    protected void initData() {
        // The controller is attached before start() so it already holds the player when start()
        // refreshes its play/pause icon.
        mVideoView.setMediaController(mMediaController);
        mMediaController.setTitle(getIntent().getStringExtra("videoTitle"));
        mVideoView.setVideoPath(getIntent().getStringExtra("playUrl"));
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void processClick(View v) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves fullscreen and returns to portrait; a second press
        // closes the screen, matching the controller's own back button.
        if (mVideoView.isFullscreen()) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(boolean landScape) {
        // The controller leaves fullscreen itself before forwarding a back click, so this is only
        // reached outside fullscreen and landScape is always false here.
        finish();
    }

    /**
     * The more button and the remaining VideoViewCallback events are accepted and ignored.
     */
    @Override
    public void onRightClick(boolean landScape) {
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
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
}
