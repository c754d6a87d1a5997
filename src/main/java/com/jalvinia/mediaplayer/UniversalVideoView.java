/*
 * Wraps the platform VideoView and installs one prepared listener in the constructor. That
 * listener captures the MediaPlayer, chains to the caller's listener and refreshes the controller.
 * start and pause are overridden to tell the VideoViewCallback and the controller after the
 * platform call. An info listener turns buffering events into callback calls. Fullscreen is only a
 * flag plus a requested screen orientation, and the callback is told so the host can resize the
 * view.
 */
package com.jalvinia.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频播放控件：系统 VideoView 加上 UniversalMediaController 控制条、全屏切换和播放状态回调。
 */
public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    /**
     * Assigned only on prepare. Callbacks fired before that receive null; DownloadPlayerActivity
     * calls start() right after setVideoPath, so its onStart gets null.
     */
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private VideoViewCallback mVideoViewCallback;
    private UniversalMediaController mMediaController;
    private boolean mFullscreen;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called because this class overrides setOnPreparedListener to store the caller's
        // listener. The internal listener stays the one the platform calls, and it forwards to the
        // stored one.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mMediaController != null) {
                    mMediaController.updatePausePlay();
                }
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mVideoViewCallback != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mVideoViewCallback.onBufferingStart(mp);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mVideoViewCallback.onBufferingEnd(mp);
                    }
                }
                // Returning false reports the event as not handled, so any default info handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        // Stores the listener instead of installing it, so only one caller listener is kept and a
        // later call replaces it.
        mOnPreparedListener = l;
    }

    /** 准备完成前为 null */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        // Two-way link: the controller receives this view so its buttons can drive playback. A
        // null controller throws here.
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    @Override
    public void start() {
        // Callbacks run after super.start(). If start is requested before the player is ready, the
        // prepared listener refreshes the icon again once preparation ends.
        super.start();
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onStart(mMediaPlayer);
        }
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onPause(mMediaPlayer);
        }
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /** 横屏全屏或回到竖屏，通知回调调整播放区域 */
    public void setFullscreen(boolean fullscreen) {
        // The flag and notifications change even when the context is not an Activity; in that case
        // the orientation is left alone.
        mFullscreen = fullscreen;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (mMediaController != null) {
            mMediaController.updateScaleButton(fullscreen);
        }
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onScaleChange(fullscreen);
        }
    }
}
