/*
 * Previews a just-recorded video in a loop before the user saves it as a draft, moves on to
 * upload, or reshoots. It reads extras music (a DownloadMusicInfo) and video (a file path); when
 * there are no extras it shows a toast and finishes. Playback restarts on completion, and once the
 * player is prepared a daemon Timer posts position and duration to the time label every 500 ms.
 * onDestroy and the next button both cancel the task and the timer.
 */
package com.jalvinia.videoshoot.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.NewUploadVideoWithHeadActivity;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.db.videouploaddb.VideoDraft;
import com.jalvinia.db.videouploaddb.VideoDraftDaoImpl;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.mediaplayer.UniversalMediaController;
import com.jalvinia.mediaplayer.UniversalVideoView;
import com.jalvinia.utils.TimeUtils;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频拍摄预览
 */
public class VideoRecordPreviewActivity extends NewBaseActivity implements View.OnClickListener {
    private UniversalVideoView mVideoView;
    private UniversalMediaController media_controller;

    private String video;
    //保存草稿
    private ImageButton mCameraSaveDraft;
    //下一步
    private ImageButton mCameraNext;
    //重拍
    private ImageButton mCameraRestart;
    //音乐名称
    private TextView titleLeft;
    private TextView titleCenter;
    private TextView time;
    private DownloadMusicInfo info;
    /**
     * Created once, on the first onPrepared, by setTime.
     */
    private Timer timer;

    private FrameLayout video_layout;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record_preview);
        //全屏并保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        // initView reads info, so the extras are unpacked before the views are set up.
        if (extras != null) {
            info = (DownloadMusicInfo) extras.getSerializable("music");
            video = extras.getString("video");
            initView();
            initListener();
            initData(video);
        } else {
            showToast("数据异常，请重试");
            finish();
        }
    }

    private void initListener() {
        mCameraNext.setOnClickListener(this);
        mCameraRestart.setOnClickListener(this);
        mCameraSaveDraft.setOnClickListener(this);
    }

    private void initData(String video) {
        playVideoHead(video);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        video_layout = (FrameLayout) findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) this.findViewById(R.id.videoView);
        media_controller = (UniversalMediaController) this.findViewById(R.id.media_controller);
        media_controller.setTopTitleHide(true);
        mVideoView.setMediaController(media_controller);
        mCameraSaveDraft = (ImageButton) findViewById(R.id.camera_save_dragt);
        mCameraNext = (ImageButton) findViewById(R.id.camera_next);
        mCameraRestart = (ImageButton) findViewById(R.id.camera_restart);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        time = (TextView) findViewById(R.id.time_right);
        titleCenter.setVisibility(View.GONE);
        titleLeft.setText(info.getFileName());
        time.setVisibility(View.GONE);
    }

    private void playVideoHead(final String videoPath) {
        mVideoView.setVideoPath(videoPath);
        // Looping works by setting the same path again and starting it whenever playback
        // completes.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.setVideoPath(videoPath);
                mVideoView.start();
            }
        });
        mVideoView.start();
        // Every loop prepares the player again, but setTime's null check keeps it to a single
        // timer.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setTime();
            }
        });
    }

    /**
     * Runs on the timer thread, reads the duration and position in milliseconds and formats both
     * as mm:ss. The label is updated through runOnUiThread because views may only be touched on
     * the main thread.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (mVideoView != null) {
                try {
                    int duration = mVideoView.getDuration();
                    final int currentPosition = mVideoView.getCurrentPosition();
                    final String totalText = TimeUtils.longToString(duration, "mm:ss");
                    final String currentText = TimeUtils.longToString(currentPosition, "mm:ss");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time.setText(currentText + "/" + totalText);
                        }
                    });
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void setTime() {
        // A TimerTask can be scheduled only once, so this guard also keeps timerTask from being
        // scheduled a second time.
        if (timer == null) {
            time.setVisibility(View.VISIBLE);
            // A daemon timer does not keep the process alive. Zero delay with a 500 ms period
            // shows the label at once and refreshes it twice a second.
            timer = new Timer(true);
            timer.schedule(timerTask, 0, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume video player
        if (mVideoView != null) {
            // Playback starts again whenever the screen returns to the foreground.
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerTask != null) {
            // The task is cancelled before the timer, and purge drops cancelled tasks from the
            // timer's queue before the timer itself is cancelled.
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again on every focus change.
        NavigationBarStatusBar(this, hasFocus);
    }

    @SuppressWarnings({"unused", "deprecation"})
    public void NavigationBarStatusBar(Activity activity, boolean hasFocus) {
        // Hides the status and navigation bars. With sticky immersive mode an edge swipe shows
        // them only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.camera_save_dragt:
                VideoDraft videoDraft = new VideoDraft();
                // The draft name is the last path segment, e.g. /x/y/clip.mp4 gives clip.mp4. The
                // DAO is closed right after the insert, then the draft list opens and this screen
                // finishes.
                String[] split = video.split("/");
                String name = split[split.length - 1];
                videoDraft.setName(name);
                videoDraft.setFile(video);
                VideoDraftDaoImpl videoDraftDao = new VideoDraftDaoImpl(this);
                videoDraftDao.add(videoDraft);
                videoDraftDao.close();
                startActivity(new Intent(this, DraftActivity.class));
                finish();
                break;
            case R.id.camera_next:
                // The video path and the chosen music go to the upload screen. The timer is
                // stopped here as well, before finish() leads to onDestroy.
                NewUploadVideoWithHeadActivity.goNewUploadVideoWithHeadActivity(this, "", video,  0,0,info);
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
                finish();
                break;
            // 重拍
            case R.id.camera_restart:
                // Reshooting goes back to the recorder with the same music, and this preview is
                // finished.
                intent = new Intent(this, VideoRecordActivity.class);
                intent.putExtra("music", info);
                startActivity(intent);
                finish();
                break;
        }
    }
}
