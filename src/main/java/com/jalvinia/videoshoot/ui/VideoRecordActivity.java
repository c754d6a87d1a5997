/*
 * Records a video to a downloaded piece of music through the CameraRecorder SDK, with a multi-part
 * view, camera switch, torch, vertical stretch and a border overlay. onCreate reads the music from
 * the intent extras and binds the views. It then makes sure the music file is present, downloading
 * it with progress if not, reads its length, and builds the recorder, which onStart prepares and
 * onStop releases. A record tap runs a five-second countdown before capture starts or resumes; a
 * Timer then counts elapsed milliseconds, enforces a five-second minimum through isBreak and, when
 * the music length is reached, taps the record button itself to stop. A separate path transcodes a
 * file with the chosen border image through MediaTranscoder behind a progress dialog, then opens
 * VideoRecordPreviewActivity.
 */
package com.jalvinia.videoshoot.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.download.DownloadMusicManager;
import com.jalvinia.download.DownloadMusicService;
import com.jalvinia.utils.FileUtilLM;
import com.jalvinia.utils.TimeUtils;
import com.jalvinia.utils.UIUtils;
import com.jalvinia.videoshoot.fragment.VideoRecordCameraBGDialogFragment;
import com.jalvinia.videoshoot.view.BorderView;
import com.jalvinia.videoshoot.view.LyricView;
import com.jalvinia.videoshoot.view.VerticalSeekBar;
import com.jalvinia.videoshoot.view.VideoMusicDownloadProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sdk.Size;
import sdk.media.CameraRecorder;
import sdk.transcode.IProgressListener;
import sdk.transcode.MediaTranscoder;
import sdk.transcode.domain.Resolution;
import sdk.transcode.effects.displayObject.Animation;
import sdk.transcode.effects.displayObject.AnimationBitmap;
import sdk.transcode.effects.displayObject.MediaPreSet;
import sdk.ui.CenterPreview;

/**
 * The Timer thread writes musicCurrentDuration, isBreak and timer, which the UI thread also reads
 * and replaces.
 */
public class VideoRecordActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Window used by isFastClick: a stop tap is honoured when at least 2000 ms have passed since
     * the previous call.
     */
    private static final int MIN_CLICK_DELAY_TIME = 2000;
    private long lastClickTime;
    private CameraRecorder camerRecorder;
    private FrameLayout preViewCotainer;
    private BorderView borderView;
    private LyricView lyricView;
    private LinearLayout left_layout;
    private TextView title_left;
    private TextView title_center;
    private TextView time_right;
    private RelativeLayout right_layout;
    private ImageButton camera_start_pause;
    private RelativeLayout camera_bg;
    private ImageView camera_bg_select;
    private RelativeLayout button_layout;
    private RelativeLayout title_layout;
    private ProgressBar progress_camera_start;
    private ImageView recorder_start;
    private TextView start_animation;
    private RelativeLayout seekbar_layout;
    private VerticalSeekBar vertical_seekbar;
    private DownloadMusicManager downloadMusicManager;
    private DownloadMusicInfo music;
    private VideoMusicDownloadProgress mVideomusicDownloadProgress;
    /**
     * Handle of the music download, kept so back, a camera failure or the exit dialog can cancel
     * it; null until downLoadMusic runs.
     */
    private HttpHandler<File> download;
    /**
     * True from the start of downLoadMusic until its success callback; the failure callback leaves
     * it set.
     */
    private boolean isDownloading = false;
    private int partNum = 1;//分身数量
    private boolean isQZCamera = false;//是否前置摄像头
    private boolean isFenshen = false;
    private boolean isFlashOn = false;   //标记当前闪光灯是否已打开
    /**
     * Created by setTime when null and set back to null on stop, on music end and in onDestroy, so
     * a new recording run gets a fresh counter.
     */
    private Timer timer;
    private MyTimerTask timerTask;
    private boolean isBreak = false;//是否仍处于最短5秒录制时间内
    private long musicCurrentDuration = 0;//音乐当前播放的毫秒数
    /**
     * Set by getMusicDuration; it stays 0 when the length cannot be read, in which case the first
     * timer tick (1000 >= 0) already ends the recording.
     */
    private long musicDuration;//时长毫秒数
    /**
     * Border image chosen through setZheZhao; an empty or null value means
     * heChengVideoAndGoToUpLoad adds no border overlay.
     */
    private String mTarget;

    /**
     * Infinite blink on the recording indicator, kept so stopRecordAnimation can cancel it.
     */
    ObjectAnimator mObjAnim;
    /**
     * Once set, onBackPressed ignores back; it is not reset in this class.
     */
    private boolean isCamerRecorderStart;//是否真正开始录制视频
    private String videoWithShade;//要输出的带水印的视频
    /**
     * Built lazily by showProgressDialog and set to null by hideProgressDialog; onMediaProgress
     * writes to it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // All setup depends on the serialized music extra, so without extras the screen closes at
        // once.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            music = (DownloadMusicInfo) bundle.getSerializable("music");
            // initView must run first: initListener and initData use the views it looks up, and
            // initCamera builds the recorder from the music's file path.
            initView();
            initListener();
            initData();
            initCamera();
        } else {
            showToast("舞曲信息获取失败");
            finish();
        }
    }

    private void initCamera() {
        setupIds();
        setEffectData();
        setUpListeners();
        // An exception while building the recorder is treated as a missing camera permission: a
        // running download is cancelled and the screen closes.
        try {
            prepareCamera();
        } catch (Exception e) {
            showToast("请检查相机权限是否允许！！");
            if (VideoRecordActivity.this.isDownloading) {
                download.cancel();
            }
            VideoRecordActivity.this.finish();
        }
    }

    //距上次点击超过2秒时返回true
    public boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // lastClickTime is updated on every call, so a refused tap restarts the 2-second window;
        // the first call compares against 0 and passes.
        lastClickTime = curClickTime;
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_back:
                VideoRecordActivity.this.onBackPressed();
                break;
            case R.id.camera_zhengfan:
                // With more than one part the camera cannot be switched; isQZCamera mirrors the
                // facing after each switch and gates the torch below.
                if (isFenshen) {
                    showToast("分身时无法切换摄像头");
                    return;
                }
                camerRecorder.switchCamera();
                isQZCamera = !isQZCamera;
                break;
            case R.id.camera_fenshen:
                // partNum cycles 1, 2, 3, 1: from 3 a tap gives 4, which wraps to 1 and clears
                // isFenshen, while 2 and 3 set it.
                partNum++;
                if (partNum > 3) {
                    partNum = 1;
                    isFenshen = false;
                } else {
                    isFenshen = true;
                }
                camerRecorder.setMutiPart(partNum);
                break;
            case R.id.camera_shoushen:
                seekbar_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.camera_shanguang:
                // Torch is refused on the front camera, and the toggle happens only when the
                // recorder lists FLASH_MODE_TORCH as supported; otherwise isFlashOn keeps its
                // value.
                if (isQZCamera) {
                    showToast("请切换到后置摄像头");
                    return;
                }
                List<String> flashModes = camerRecorder.getSupportedFlashModes();
                if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    if (isFlashOn) {
                        isFlashOn = false;
                        camerRecorder.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } else {
                        isFlashOn = true;
                        camerRecorder.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                }
                break;
            case R.id.camera_start_pause: {
                // While isBreak is set, from the end of the countdown until the timer passes 5000
                // ms, the tap is refused with a toast.
                if (isBreak) {
                    showToast("最短录制时间为5秒");
                } else {
                    final ImageButton imageButton = (ImageButton) v;
                    // The button stays disabled until startAnimation finishes its countdown and
                    // enables it again.
                    camera_start_pause.setEnabled(false);
                    //状态2：正在录制
                    if (camerRecorder.getCameraStaus() == 2) {
                        // A stop needs a 2-second gap since the previous call; it cancels the
                        // timer so the next run counts from zero, then stops capture, lyrics and
                        // border and restores the start image.
                        if (isFastClick()) {
                            rightAnimation(false);
                            stopRecordAnimation();
                            if (timerTask != null) {
                                timerTask.cancel();
                                timerTask = null;
                            }
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                            camerRecorder.stopCapture();
                            lyricView.stopPlay();
                            borderView.stop();
                            imageButton.setBackgroundResource(R.drawable.i_camera_start_pause);
                            progress_camera_start.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other status starts the countdown; capture itself begins in
                        // startAnimation when the count reaches 0.
                        isCamerRecorderStart = true;
                        cameraStart();
                        startAnimation(5);
                    }
                }
            }
            break;
            case R.id.camera_bg: {
                // Hides the side panels and title before the border picker dialog opens.
                shadeShow();
                VideoRecordCameraBGDialogFragment fragment = new VideoRecordCameraBGDialogFragment();
                fragment.show(getSupportFragmentManager(), "VideoRecordCameraBGDialogFragment");
            }
            break;
            case R.id.seekbar_layout:
                seekbar_layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void startAnimation(int time) {
        // Counts down recursively: each call shows the number, scales it from 1 to 10 and fades it
        // out over 1000 ms, and the fade's end listener calls again with one less, so
        // startAnimation(5) shows 5, 4, 3, 2, 1 over about five seconds.
        if (time > 0) {
            // One-element array so the anonymous listener can decrement the count.
            final int[] now = {time};
            start_animation.setVisibility(View.VISIBLE);
            start_animation.setText(now[0] + "");
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 10f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 10f);
            ObjectAnimator.ofPropertyValuesHolder(start_animation, pvhX, pvhY).setDuration(1000).start();
            ObjectAnimator animator = ObjectAnimator.ofFloat(start_animation, "alpha", 1f, 0f).setDuration(1000);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    now[0]--;
                    startAnimation(now[0]);
                }
            });
            animator.start();
        } else {
            // At 0 the 5-second minimum begins; status 3 resumes a paused capture, status 4 starts
            // a fresh one, and any other status leaves the recorder untouched.
            isBreak = true;
            //状态3：暂停；状态4：停止
            if (camerRecorder.getCameraStaus() == 3) {
                camerRecorder.resumeCapture();
                lyricView.resumePlay();
                camera_start_pause.setBackgroundResource(R.drawable.i_camera_pause_start);
                progress_camera_start.setVisibility(View.VISIBLE);
            } else if (camerRecorder.getCameraStaus() == 4) {
                camerRecorder.startCapture();
                lyricView.startPlay();
                camera_start_pause.setBackgroundResource(R.drawable.i_camera_pause_start);
                progress_camera_start.setVisibility(View.VISIBLE);
            }
            // setTime creates a timer only when none exists, so an existing timer keeps its count.
            setTime();
            startRecordAnimation();
            camera_start_pause.setEnabled(true);
        }
    }

    private void startRecordAnimation() {
        recorder_start.setVisibility(View.VISIBLE);
        // Alpha goes 1, 0, 1 each second, repeating until cancelled.
        mObjAnim = ObjectAnimator.ofFloat(recorder_start, "alpha", 1f, 0f, 1f);
        mObjAnim.setDuration(1000);
        mObjAnim.setRepeatCount(ValueAnimator.INFINITE);
        mObjAnim.start();
    }

    private void stopRecordAnimation() {
        recorder_start.setVisibility(View.GONE);
        if (mObjAnim != null)
            mObjAnim.cancel();
    }

    private void setTime() {
        time_right.setVisibility(View.VISIBLE);
        if (timer == null) {
            // Timer(true) runs on a daemon thread; the first tick fires at once, so the count
            // reads 1000 immediately and crosses 5000 on the sixth tick, about five seconds in.
            timer = new Timer(true);
            timerTask = new MyTimerTask();
            musicCurrentDuration = 0;
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Runs on the Timer thread once a second; view changes are posted with runOnUiThread.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Elapsed time is counted in ticks, not read from the recorder or a player.
            musicCurrentDuration = musicCurrentDuration + 1000;
            if (musicCurrentDuration > 5000) {
                isBreak = false;
            }
            if (musicCurrentDuration >= musicDuration) {
                // The music has ended: the stop tap below must not be refused by the 5-second
                // minimum, or the record button would stay locked.
                isBreak = false;
                this.cancel();
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the elapsed time reaches the music length the task cancels its own
                        // timer and simulates a tap on the record button on the UI thread, so
                        // recording stops through the same path as a user tap. isBreak was
                        // cleared above, so that tap is not rejected even for short music.
                        camera_start_pause.performClick();
                    }
                });
            } else {
                // Both values are formatted with the pattern mm:ss and shown as current/total; a
                // ParseException skips this second's label update.
                try {
                    final String currentTime = TimeUtils.longToString(musicCurrentDuration, "mm:ss");
                    final String totalTime = TimeUtils.longToString(musicDuration, "mm:ss");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time_right.setText(currentTime + "/" + totalTime);
                        }
                    });

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the chosen border image for later transcoding, hands it to borderView for the live
     * preview and shows the selection marker for a non-empty value.
     */
    public void setZheZhao(String target) {
        mTarget = target;
        borderView.setCameraBG(target);
        if (TextUtils.isEmpty(mTarget)) {
            camera_bg_select.setVisibility(View.GONE);
        } else {
            camera_bg_select.setVisibility(View.VISIBLE);
        }
    }

    private void setEffectData() {
    }

    private void setupIds() {
        // The lyric view starts hidden and empty; prepareCamera later hands it to the recorder.
        borderView = (BorderView) findViewById(R.id.borderContainer);
        preViewCotainer = (FrameLayout) findViewById(R.id.previewContainer);
        lyricView = (LyricView) findViewById(R.id.lyricView);
        lyricView.setText("");
        lyricView.setVisibility(View.GONE);

    }

    private void setUpListeners() {
    }

    private void prepareCamera() {
        // Fixed 960 x 540 recording size.
        int mWidth = (int) (960);
        int mHeight = (int) (540);
        camerRecorder = new CameraRecorder(this, false);
        camerRecorder.setVideoSize(new Size(mWidth, mHeight));
        camerRecorder.setOpenAutoFocus(true);
        camerRecorder.setmPreviewContainer(preViewCotainer);
        // The recorder gets the music file path; the output name is the music file name plus a
        // yyyyMMddHHmmss timestamp, falling back to raw milliseconds if formatting throws.
        camerRecorder.musicFilePath = music.getFileSavePath();
        String musicName = music.getFileName();
        String time;
        try {
            time = TimeUtils.longToString(TimeUtils.getCurrentTimeMillis(), "yyyyMMddHHmmss");
        } catch (ParseException e) {
            time = TimeUtils.getCurrentTimeMillis() + "";
            e.printStackTrace();
        }
        String videoName = musicName + time + ".mp4";
        String outputPath = FileUtilLM.getCameraOutPath() + "/" + videoName;
        camerRecorder.outPutVideoPath = outputPath;
        // When capture finishes, the recorded file and the music go to the preview screen and this
        // screen closes; endOfPlay calls stopCapture.
        camerRecorder.setRecorderCallbck(new CameraRecorder.RecorderCallbck() {
            @Override
            public void onCaputureFinished(String recorderFile) {
                Intent intent = new Intent(VideoRecordActivity.this, VideoRecordPreviewActivity.class);
                intent.putExtra("video", recorderFile);
                intent.putExtra("music", music);
                startActivity(intent);
                VideoRecordActivity.this.finish();
            }

            @Override
            public void endOfPlay() {
                stopCapture();
            }
        });
        camerRecorder.setBorderView(borderView);
        camerRecorder.setLyricView(lyricView);
    }

    private void stopCapture() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void getMusicDuration() {
        // A temporary MediaPlayer reads the file length and is released whether or not prepare
        // succeeded; on failure musicDuration keeps its previous value.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(music.getFileSavePath());
            mediaPlayer.prepare();
            musicDuration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the same fixed system UI flags on button_layout on every focus change,
        // whatever hasFocus is.
        NavigationBarStatusBar(this, hasFocus);

    }

    public void NavigationBarStatusBar(Activity activity, boolean hasFocus) {
        button_layout.setSystemUiVisibility(0X00000004 | 0X00000002 | 0X00000001 |
                0X00000200 | 0X00001000 | 0X00000100);
    }

    public void setNavigationBar(Activity activity, int visible) {
        View decorView = activity.getWindow().getDecorView();
        // Only View.GONE has an effect, hiding the navigation bar; other values leave the flags as
        // they are.
        if (View.GONE == visible) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void initData() {
        // An already downloaded file hides the progress overlay and its length is read at once;
        // otherwise the download starts and the length is read in its success callback.
        downloadMusicManager = DownloadMusicService.getDownloadMusicManager(this);
        boolean isSuccess = downloadMusicManager.isMusicDownloadSuccess(music);
        if (isSuccess) {
            mVideomusicDownloadProgress.setVisibility(View.GONE);
            getMusicDuration();
        } else {
            mVideomusicDownloadProgress.setVisibility(View.VISIBLE);
            mVideomusicDownloadProgress.setImgAnimation();
            downLoadMusic();
        }
    }

    private void initListener() {
        camera_bg.setOnClickListener(this);
        // Progress 0..100 maps to a vertical stretch factor of 1.0..2.0.
        vertical_seekbar.setMax(100);
        vertical_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 50 gives yScale 1.5; for a preview height of 1000 the
                // translation is -(1000 * 0.5) / 2 = -250, moving the stretched image up by half
                // its extra height so it stays centred.
                float yScale = (float) (seekBar.getProgress() + 100) / 100;
                Matrix m = new Matrix();
                CenterPreview preview = camerRecorder.mPreview;
                m.setScale(1f, yScale);
                m.postTranslate(0, -(preview.getCameraView().getPreviewHeight() * (yScale - 1f)) / 2f);
                preview.getCameraView().setPreviewTransform(m, yScale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbar_layout.setOnClickListener(this);
    }

    private void initView() {
        mVideomusicDownloadProgress = (VideoMusicDownloadProgress) findViewById(R.id.videomusic_download_progress);
        // The overlay's back callback goes through onBackPressed, so the cancel-download dialog
        // still applies.
        mVideomusicDownloadProgress.setCallBack(new VideoMusicDownloadProgress.CallBack() {
            @Override
            public void back() {
                VideoRecordActivity.this.onBackPressed();
            }
        });
        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        title_left = (TextView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        time_right = (TextView) findViewById(R.id.time_right);
        right_layout = (RelativeLayout) findViewById(R.id.right_layout);
        camera_start_pause = (ImageButton) findViewById(R.id.camera_start_pause);
        camera_bg = (RelativeLayout) findViewById(R.id.camera_bg);
        camera_bg_select = (ImageView) findViewById(R.id.camera_bg_select);
        // Indicators and the stretch panel start hidden; the title shows the music name centred
        // until recording starts.
        camera_bg_select.setVisibility(View.GONE);
        button_layout = (RelativeLayout) findViewById(R.id.button_layout);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        progress_camera_start = (ProgressBar) findViewById(R.id.progress_camera_start);
        progress_camera_start.setVisibility(View.GONE);
        recorder_start = (ImageView) findViewById(R.id.recorder_start);
        recorder_start.setVisibility(View.GONE);
        start_animation = (TextView) findViewById(R.id.start_animation);
        start_animation.setVisibility(View.GONE);
        seekbar_layout = (RelativeLayout) findViewById(R.id.seekbar_layout);
        vertical_seekbar = (VerticalSeekBar) findViewById(R.id.vertical_seekbar);
        seekbar_layout.setVisibility(View.GONE);
        title_left.setText(music.getFileName());
        title_center.setText(music.getFileName());
        title_left.setVisibility(View.GONE);
        title_center.setVisibility(View.VISIBLE);
        time_right.setVisibility(View.GONE);

    }

    private void downLoadMusic() {
        isDownloading = true;
        HttpUtils httpUtils = new HttpUtils();
        // Up to 2 retries; the file goes straight to the music's save path, with resume and rename
        // behaviour taken from the music record.
        httpUtils.configRequestRetryCount(2);
        download = httpUtils.download(music.getDownloadUrl(), music.getFileSavePath(), music.isAutoResume(), music.isAutoRename(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // On success the record is marked SUCCESS with play status 0 and stored through
                // the manager; a database error is only logged, and the length is still read.
                isDownloading = false;
                mVideomusicDownloadProgress.setVisibility(View.GONE);
                music.setState(HttpHandler.State.SUCCESS);
                music.setPlay_status(0);
                try {
                    downloadMusicManager.addInfo(music);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                getMusicDuration();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Forwards total and current bytes to the progress overlay.
                if (mVideomusicDownloadProgress != null) {
                    mVideomusicDownloadProgress.setProgress(total, current);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed download shows a dialog that cannot be dismissed by touch or back; its
                // single OK button closes the screen.
                new MaterialDialog.Builder(VideoRecordActivity.this)
                        .title("舞曲下载错误，即将退出页面")
                        .positiveText("确定")
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                finish();
                            }
                        }).show();

            }

        });
    }

    @Override
    public void onBackPressed() {
        // Once the record button has started a countdown, back does nothing. Before that a running
        // download asks for confirmation, an open stretch panel is closed, and otherwise the
        // default back runs.
        if (!isCamerRecorderStart) {
            if (download != null && isDownloading) {
                new MaterialDialog.Builder(VideoRecordActivity.this)
                        .title("舞曲正在下载，退出将终止下载")
                        .positiveText("确定")
                        .positiveColor(Color.RED)
                        .negativeText("取消")
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // The download may have finished while the dialog was open, so it
                                // is cancelled only if still running.
                                if (VideoRecordActivity.this.isDownloading) {
                                    download.cancel();
                                }
                                finish();
                            }
                        }).show();
            } else if (seekbar_layout != null && seekbar_layout.getVisibility() == View.VISIBLE) {
                seekbar_layout.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The recorder is prepared on each start and released in onStop, so returning to the
        // screen reopens the camera; failure leads to the same exit as in initCamera.
        if (camerRecorder != null) {
            try {
                camerRecorder.prePare();
            } catch (Exception e) {
                showToast("请检查相机权限会否允许！");
                if (VideoRecordActivity.this.isDownloading) {
                    download.cancel();
                }
                VideoRecordActivity.this.finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (camerRecorder != null) {
            camerRecorder.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops lyrics and border and cancels the timer so no late tick calls performClick on a
        // destroyed screen.
        super.onDestroy();
        if (lyricView != null) {
            lyricView.stopPlay();
        }
        if (borderView != null) {
            borderView.stop();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Orders camera sizes by width ascending; height is ignored, so sizes of equal width compare
     * equal.
     */
    private class CameraSizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Slides both side panels off and fades out the title; shadeHide reverses all three.
     */
    public void shadeShow() {
        leftAnimation(false);
        rightAnimation(false);
        titleAnimation(false);
    }

    public void shadeHide() {
        leftAnimation(true);
        rightAnimation(true);
        titleAnimation(true);
    }

    public void cameraStart() {
        // Slides the left panel off, moves the border button away, swaps the centred title for the
        // left one and shows an empty time label that the timer fills.
        leftAnimation(false);
        zhezhaoAnimation();
        title_left.setVisibility(View.VISIBLE);
        title_center.setVisibility(View.GONE);
        time_right.setText("");
        time_right.setVisibility(View.VISIBLE);

    }

    private void leftAnimation(boolean isShow) {
        // Slides by the panel's own width: hiding goes from 0 to -width, showing from -width back
        // to 0.
        int mWidth = left_layout.getWidth();
        if (isShow) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(left_layout, "translationX", -mWidth, 0).setDuration(300);
            objectAnimator.start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(left_layout, "translationX", 0, -mWidth).setDuration(300);
            objectAnimator.start();
        }
    }

    private void rightAnimation(boolean isShow) {
        int mWidth = right_layout.getWidth();
        if (isShow) {
            // Showing starts from the current offset, so the panel returns to 0 from wherever it
            // is.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(right_layout, "translationX", right_layout.getTranslationX(), 0).setDuration(300);
            objectAnimator.start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(right_layout, "translationX", 0, mWidth).setDuration(300);
            objectAnimator.start();
        }
    }

    private void zhezhaoAnimation() {
        // Jumps to translationX = left and slides to left * 2 + width; for left 40 and width 100
        // that is 40 to 180.
        int left = camera_bg.getLeft();
        int width = camera_bg.getWidth();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(camera_bg, "translationX", left, left * 2 + width).setDuration(300);
        objectAnimator.start();
    }

    private void titleAnimation(boolean isShow) {
        if (isShow) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(title_layout, "alpha", 0, 1).setDuration(300);
            objectAnimator.start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(title_layout, "alpha", 1, 0).setDuration(300);
            objectAnimator.start();
        }
    }

    private void showProgressDialog(String message, boolean isShow) {
        // The dialog is built only once. While one exists, later calls change neither the message
        // nor its visibility, and isShow controls whether it is shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            if (isShow) {
                progressDialog.show();
            }
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void heChengVideoAndGoToUpLoad(String pathOfVideo) {
        // Transcodes a recorded file into a new file with the chosen border drawn over it;
        // progress, completion and errors arrive through jalviNiaIProgressListener.
        showProgressDialog("正在合成，请稍后", true);
        final String pathOfVideoWaitForHaddle = pathOfVideo;
        Resolution videoSolution = MediaTranscoder.get_instance().getVideoPlaySize(getApplicationContext(), pathOfVideoWaitForHaddle);
        /**
         * 设置水印缩放比例
         */
        float scale = 1f;
        // With scale 1 the output keeps the source resolution.
        int outWidth = (int) (videoSolution.width() * scale);
        int outHeight = (int) (videoSolution.height() * scale);

        final Resolution outPutVideoSize = new Resolution(outWidth, outHeight);

        // The transcoder is a shared instance, so its overlay lists are cleared before this run
        // adds its own.
        MediaTranscoder.get_instance().animationTexts.clear();
        MediaTranscoder.get_instance().animationBitmaps.clear();
        String musicName = music.getFileName();
        String time;
        try {
            time = TimeUtils.longToString(TimeUtils.getCurrentTimeMillis(), "yyyyMMddHHmmss");
        } catch (ParseException e) {
            time = TimeUtils.getCurrentTimeMillis() + "";
            e.printStackTrace();
        }
        String videoName = musicName + time + ".mp4";
        String videoOurPutPath = FileUtilLM.getCameraOutPath();
        File file = new File(videoOurPutPath, videoName);
        // An existing file of the same name is removed before the transcoder writes to that path.
        if (file.exists()) {
            file.delete();
        }
        videoWithShade = file.getAbsolutePath();
        try {
            if (!TextUtils.isEmpty(mTarget)) {
                setUpBorderAnimation("borderPath", 2, 2, outPutVideoSize);
            }

            MediaPreSet mediaPreSet = new MediaPreSet();
            // Fixed encoding preset; the rotation is copied from the source so the output keeps
            // its orientation.
            mediaPreSet.bitRate = 1800;
            mediaPreSet.frameRate = 20;
            mediaPreSet.iFrameInterval = 5;
            mediaPreSet.rotation = MediaTranscoder.get_instance().getVideoOrientation(getApplicationContext(), pathOfVideoWaitForHaddle);
            mediaPreSet.videoWidth = outWidth;
            mediaPreSet.videoHeight = outHeight;
            MediaTranscoder.get_instance().transcodeFromSource(getApplicationContext(), null, pathOfVideoWaitForHaddle, videoWithShade, mediaPreSet, jalviNiaIProgressListener);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void setUpBorderAnimation(String borderpath, int frameNum, int frameRate, Resolution outputVideoSize) {
        // 用于定位绘制
        AnimationBitmap animationBitmap = new AnimationBitmap();
        //图片初始化的alpha
        animationBitmap.alpha = 0;
        //初始化位置
        animationBitmap.position = new Point(0, 0);
        animationBitmap.size = new Size(outputVideoSize.width(), outputVideoSize.height());


        // 下面是对应的动画信息
        ArrayList<Animation> animations = new ArrayList<Animation>();
        // Builds one bitmap overlay covering the whole output frame: frameNum copies of the border
        // image become key frames at times 0, 1, ..., and the first also becomes the initial
        // bitmap.
        Animation animation = new Animation();
        animation.animationType = Animation.ANIMATIONTYPE.bitMap;

        for (int i = 0; i < frameNum; i++) {
            Bitmap bitmap = null;
            try {
                // If decoding with 2 runs out of memory, decoding is retried once with 4.
                bitmap = UIUtils.convertToBitmap(mTarget, 2);
            } catch (OutOfMemoryError e) {
                bitmap = UIUtils.convertToBitmap(mTarget, 4);
            }
            animation.keyTimes.add((float) (i));
            animation.keyValues.add(bitmap);

            if (i == 0) {
                animationBitmap.setBitmap(bitmap);
            }
        }
        animation.duration = (1);

        //写死循环次数
        animation.repeatCount = 1000;
        animation.beginTime = (0);
        animations.add(animation);
        //使用内存创建的bitmap 以及相关参数
        animationBitmap.animations = animations;
        MediaTranscoder.get_instance().animationBitmaps.add(animationBitmap);

    }

    /**
     * Callbacks that touch views or start activities are posted to the UI thread.
     */
    private IProgressListener jalviNiaIProgressListener = new IProgressListener() {

        @Override
        public void onMediaStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onMediaProgress(final float progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Maps progress 0..1 onto the dialog's 0..100 range; 0.42 becomes 42.
                    int guesssToProgress = (int) (progress * 100);
                    progressDialog.setProgress(guesssToProgress);
                }
            });
        }

        @Override
        public void onMediaDone() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is closed and the file with the border, not the raw recording, is
                    // passed to the preview screen.
                    hideProgressDialog();
                    Intent intent = new Intent(VideoRecordActivity.this, VideoRecordPreviewActivity.class);
                    intent.putExtra("video", videoWithShade);
                    intent.putExtra("music", music);
                    startActivity(intent);
                    VideoRecordActivity.this.finish();
                }
            });
        }

        @Override
        public void onMediaPause() {

        }

        @Override
        public void onMediaStop() {
        }

        @Override
        public void onError(Exception exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the dialog is closed and the screen exits after a toast.
                    hideProgressDialog();
                    showToast("合成出错，请重试");
                    VideoRecordActivity.this.finish();
                }
            });
        }

    };
}
