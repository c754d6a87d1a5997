/*
 * Lets the user preview a downloaded intro clip, type performer and choreographer names, pick four
 * photos, and render those as animated overlays on the clip before handing a final rendered video
 * to UploadVideoActivity. initData resolves the clip URL to a local cache file, either reusing it
 * or downloading it, and then loops it in the video view. The look button renders only the intro
 * through the shared MediaTranscoder singleton and then plays the result. The right toolbar text
 * renders the main video together with an intro path, then opens the upload screen. Both renders
 * work by filling the singleton's animationBitmaps and animationTexts lists (viewShot, viewText,
 * setUpBorderAnimation) and then rewriting each animation's beginTime, so building the lists must
 * come before the timing loops and before transcodeFromSource.
 */
package com.jalvinia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.db.videouploaddb.VideoHead;
import com.jalvinia.db.videouploaddb.VideoHeadDaoImpl;
import com.jalvinia.mediaplayer.UniversalVideoView;
import com.jalvinia.utils.FileUtilLM;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UIUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import torrinex.GlideImageLoader;

import sdk.transcode.domain.Resolution;

import transcoder.VideoTranscoder;
import transcoder.engine.MediaTranscoder;
import transcoder.engine.displayObject.Animation;
import transcoder.engine.displayObject.AnimationBitmap;
import transcoder.engine.displayObject.AnimationText;
import transcoder.format.MediaPreSet;
import transcoder.format.Size;

/**
 * 视频选择音乐后 开始合成视频并且编辑片头
 */
public class NewUploadVideoHeadEditorActivity extends NewBaseActivity implements View.OnClickListener {


    private RelativeLayout mAppBar;
    private ImageButton mBackIcon;
    private TextView mToolbarTitle;
    private TextView mRightTx;
    private FrameLayout mVideoLayout;
    private UniversalVideoView mVideoView;
    private ImageView mZheZhao;
    private EditText mBiaoYan;
    private EditText mBianWu;
    private ProgressBar mProgressBar;
    private Button mLook;
    /**
     * Overwritten before each render: from the playing clip's MediaPlayer in heChengVideoHead, and
     * from a probe of the main video in heChengVideoAndGoToUpLoad, with 1280x720 used when no size
     * is known; photo and text positions are computed from these.
     */
    private int videoWidth;   // 视频宽高
    private int videoHeight;

    /**
     * Extras map passed by the launcher; initData reads the cover, clip URL, main video path and
     * border image path from it.
     */
    private Map<String, String> intentMap;
    /**
     * Remote URL of the intro clip; when empty, initData shows a toast and finishes.
     */
    private String videoheadurl = "";
    /**
     * Absolute path of the local cached intro clip, named from the URL's textToMD5L32 result so
     * each URL maps to one file; showLoadDialog deletes it when the user abandons a download.
     */
    private String videoHeadFile = "";

    /**
     * True from the start of downLoadVideoHead until onSuccess; while set, isCanLook refuses,
     * onResume skips playback and back press asks for confirmation.
     */
    private boolean isDownload = false;

    //合成相关
    private int oldWidth;
    private int oldHeight;
    private String jalviniaVideoOutPutVideoFile;   // 合成后保存的路径

    private String musicName;
    private String videoPath;
    private String imageurl;   // 封面图
    /**
     * Null or empty means no intro has been rendered yet; set to the render target in
     * heChengVideoHead and cleared again on render failure, which switches
     * heChengVideoAndGoToUpLoad between reusing it and rebuilding the overlays.
     */
    private String fileVideoHeadOutPut;   // 合成视频头后保存的路径
    /**
     * Holds a whole percentage in 0..100 even though it is a float, because the listeners round
     * before storing.
     */
    private float mergeProgress;   // 合成的进度
    private float mVideoHeadDuration;   // 片头的时长
    private LinearLayout mPhotoLayout;
    private FrameLayout mFrame1;
    private FrameLayout mFrame2;
    private FrameLayout mFrame3;
    private FrameLayout mFrame4;
    private ImageView mImg1;
    private ImageView mImg2;
    private ImageView mImg3;
    private ImageView mImg4;
    /**
     * Slot (0..3) the next picked photo goes into; set by imagePicker and read when the result
     * arrives in setImagePicker.
     */
    private int imagePickerItem;   // 当前选择的是哪个
    private ImagePicker imagePicker;   // 选取图片
    /**
     * One path per photo slot; a null or empty entry means the slot is unfilled, and isCanLook
     * requires all four.
     */
    private String[] photos = new String[4];   //选择的图片路径
    /**
     * Image path from the extras key "zhezhao", decoded by setUpBorderAnimation; when empty, no
     * border layer is added.
     */
    private String mZheZhaoPath;
    private String album_id;
    /**
     * Set in onPause so onResume restarts the clip only after a real pause, not on the first
     * resume.
     */
    private boolean isPause = false;

    /**
     * The map must be Serializable at runtime because it is cast and stored as an extra; initData
     * casts it back to Map<String, String>.
     */
    public static void goNewUploadVideoHeadEditorActivity(Context context, Map<String, String> map,int videoWidth,int videoHeight) {
        Intent intent = new Intent(context, NewUploadVideoHeadEditorActivity.class);
        intent.putExtra("map", (Serializable) map);
        intent.putExtra("videoWidth",videoWidth);
        intent.putExtra("videoHeight",videoHeight);
        context.startActivity(intent);
    }

    /**
     * initView must run first because initListener and initData dereference the view fields;
     * initData may call finish, so it comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_upload_video_head_editor);


        initView();

        initListener();

        initData();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Playback is not started while downloading because no video path has been set on the view
        // yet.
        if (isPause) {
            isPause = false;
            if (mVideoView != null&&!isDownload){
                mVideoView.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * Reads the extras, shows the cover image as an overlay, pre-fills the performer name, then
     * resolves the intro clip to a local file and either plays it or starts a download.
     */
    private void initData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Map<String,String> map = (Map<String, String>) bundle.getSerializable("map");
            intentMap = map;
            imageurl = intentMap.get("imageurl");
            videoheadurl = intentMap.get("videoDownLoadUrl");
            videoPath = intentMap.get("video");
            mZheZhaoPath = intentMap.get("zhezhao");

            oldWidth = bundle.getInt("videoWidth");
            oldHeight = bundle.getInt("videoHeight");
            musicName = bundle.getString("musicName");
            album_id = bundle.getString("album_id");

        }

        mZheZhao.setVisibility(View.VISIBLE);
        // The cover stays visible over the empty video area until playVideoHead hides it.
        Glide.with(this).load(imageurl).asBitmap().into(mZheZhao);

        // 作者
        String name = PreUtils.getString(this,"nickname","");
        // Pre-filled with the stored nickname (empty default) so the user only has to type the
        // choreographer.
        mBiaoYan.setText(name);

        // 下载片头
        if (!TextUtils.isEmpty(videoheadurl)) {
            VideoHeadDaoImpl videoHeadDao = new VideoHeadDaoImpl(this);
            boolean isFind = videoHeadDao.isExists(videoheadurl);
            String fileName = StringUtil.textToMD5L32(videoheadurl);
            String mSdPath = FileUtilLM.getSDDir();
            File videoFile = new File(mSdPath, fileName + ".mp4");
            videoHeadFile = videoFile.getAbsolutePath();
            mProgressBar.setVisibility(View.VISIBLE);
            // Four outcomes: a recorded URL with an existing file plays at once; a recorded URL
            // whose file is gone has its record deleted and is downloaded again; an unrecorded URL
            // has any leftover file at the target path removed, since it may be a partial
            // download, and is then downloaded.
            if (isFind) {
                // 查询以前是否下载过
                if (videoFile.exists()) {  // 内存卡中真实存在
                    playVideoHead(videoHeadFile);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    videoHeadDao.deleteVideoHead(videoheadurl);
                    downLoadVideoHead(videoheadurl, videoFile.getAbsolutePath());
                }
            } else {
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                downLoadVideoHead(videoheadurl, videoFile.getAbsolutePath());
            }
        } else {
            showToast("获取视频失败，请重试");
            finish();
        }

    }

    /**
     * Kept so showLoadDialog can pause and cancel the transfer if the user leaves mid-download.
     */
    private HttpHandler<File> download;
    // 下载片头
    private void downLoadVideoHead(final String url, final String targetFile) {
        this.isDownload = true;
        HttpUtils httpUtils = new HttpUtils();
        // The request is retried up to 2 times before onFailure runs.
        httpUtils.configRequestRetryCount(2);
        download = httpUtils.download(url, targetFile, false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                isDownload = false;
                mProgressBar.setVisibility(View.GONE);

                // 记录片头文件
                VideoHeadDaoImpl videoHeadDao = new VideoHeadDaoImpl(NewUploadVideoHeadEditorActivity.this);
                // The database record is what lets initData reuse the file next time without
                // downloading it again.
                videoHeadDao.addVideoHead(new VideoHead("", "", url, 100, 1));

                playVideoHead(targetFile);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Percentage of bytes received; for example 2,500,000 of 10,000,000 gives 25.
                float progress = 1.0f * current / total * 100;
                mProgressBar.setProgress((int) progress);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showToast("加载失败，请查看网络设置");
                File file = new File(targetFile);
                if (file.exists()) {
                    file.delete();
                }
                // isDownload is left true here, but the activity is finishing anyway.
                finish();
            }
        });
    }
    /**
     * Hides the cover overlay and loops the given file: on completion the path is set again and
     * playback restarts from the beginning.
     */
    private void playVideoHead(String videoPath) {
        mZheZhao.setVisibility(View.GONE);
        mVideoView.setVideoPath(videoPath);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.setVideoPath(videoPath);
                mVideoView.start();
            }
        });
        mVideoView.start();
    }


    /**
     * Besides wiring clicks, it configures the shared ImagePicker singleton for single selection
     * with camera and no cropping, and sizes the photo row.
     */
    private void initListener(){
        mBackIcon.setOnClickListener(this);
        mRightTx.setOnClickListener(this);
        mFrame1.setOnClickListener(this);
        mFrame2.setOnClickListener(this);
        mFrame3.setOnClickListener(this);
        mFrame4.setOnClickListener(this);
        mLook.setOnClickListener(this);

        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);

        ViewGroup.LayoutParams params = mPhotoLayout.getLayoutParams();
        int screenwidth = getResources().getDisplayMetrics().widthPixels;
        // Height equals the width of one of four equal cells after 38dp of margins, so the
        // thumbnails come out square; on a 1080 px wide screen at density 3, (1080 - 114) / 4 =
        // 241 px.
        int width = (screenwidth-UIUtils.dp2px(38))/4;
        params.height = width;
        mPhotoLayout.setLayoutParams(params);
    }
    private void initView(){
        mAppBar = (RelativeLayout) findViewById(R.id.appbar);
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("片头预览");
        mRightTx = (TextView) findViewById(R.id.right_tx);
        mVideoLayout = (FrameLayout) findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mZheZhao = (ImageView) findViewById(R.id.zhezhao);
        mZheZhao.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mBiaoYan = (EditText) findViewById(R.id.biaoyan);
        mBianWu = (EditText) findViewById(R.id.bianwu);
        mFrame1 = (FrameLayout) findViewById(R.id.frame1);
        mFrame2 = (FrameLayout) findViewById(R.id.frame2);
        mFrame3 = (FrameLayout) findViewById(R.id.frame3);
        mFrame4 = (FrameLayout) findViewById(R.id.frame4);
        mImg1 = (ImageView) findViewById(R.id.img1);
        mImg2 = (ImageView) findViewById(R.id.img2);
        mImg3 = (ImageView) findViewById(R.id.img3);
        mImg4 = (ImageView) findViewById(R.id.img4);
        mLook = (Button) findViewById(R.id.look);
        mPhotoLayout = (LinearLayout) findViewById(R.id.photo_layout);

        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
        // Touching the scroll area hides the soft keyboard; returning false lets the ScrollView
        // still handle the touch and scroll.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        setVideoAreaSize();
    }
    // 设置视频区域大小
    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            public void run() {
                int width = mVideoLayout.getWidth();
                float cachedHeight = (width * 405f) / 720f;
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = (int) cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.requestFocus();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon:    // 左上角返回
                finish();
                break;
            // Disabled at once to block double taps; it goes ahead when an intro has already been
            // rendered or the inputs pass isCanLook, which shows its own toast, and the listener's
            // callbacks re-enable it.
            case R.id.right_tx:    // 直接跳过看片头，直接合成
                mRightTx.setClickable(false);
                if (TextUtils.isEmpty(fileVideoHeadOutPut) && !isCanLook()){
                    mRightTx.setClickable(true);
                    return;
                }
                heChengVideoAndGoToUpLoad();
                break;
            case R.id.frame1:
                imagePicker(0);
                break;
            case R.id.frame2:
                imagePicker(1);
                break;
            case R.id.frame3:
                imagePicker(2);
                break;
            case R.id.frame4:
                imagePicker(3);
                break;
            case R.id.look:    // 合成片头
                // Greyed and disabled while rendering; re-enabled here only when validation fails,
                // otherwise by the render listener or the IOException branch.
                mLook.setClickable(false);
                mLook.setBackgroundResource(R.color.color_777777);
                if (isCanLook()){
                    heChengVideoHead();
                }else {
                    mLook.setClickable(true);
                    mLook.setBackgroundResource(R.color.color_d70051);
                }
                break;
        }
    }

    /*
     * 开始合成片头
     */
    private void heChengVideoHead(){

        showProgressDialog("正在合成，请稍后",true);
        String pathOfVideoWaitForHaddle = videoHeadFile;
        MediaPlayer mediaPlayer = mVideoView.getMediaPlayer();
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = 1280;
            videoHeight = 720;
        }
        // Duration comes back in milliseconds; a 15,000 ms clip gives 15 s, and a non-positive
        // value falls back to 12 s.
        mVideoHeadDuration = mediaPlayer.getDuration() / 1000f;
        if (mVideoHeadDuration <= 0){
            mVideoHeadDuration = 12f;
        }
        String videoHeadPath =  FileUtilLM.getVideoSDDir();
        // This local File shadows the field of the same name; the field still holds the downloaded
        // clip, which is the render source.
        File videoHeadFile = new File(videoHeadPath,"jjvideoHead.mp4");
        if (videoHeadFile.exists()){
            videoHeadFile.delete();
        }
        // Set before viewText runs, so setUpTextAnimation sees a non-empty path and keeps the 72
        // px font for this render.
        fileVideoHeadOutPut  = videoHeadFile.getAbsolutePath();

        // 设置照片动画
        viewShot();
        //设置文字

        viewText();

        try {
            int size = MediaTranscoder.get_instance().animationBitmaps.size();
            float beginTime = 0;

            // The first 3 s belong to the text; the rest is split into four photo slots, so a 15 s
            // clip gives slots of 3 s starting at 3, 6, 9 and 12 s.
            float photoDuring = (mVideoHeadDuration-3)/4;   // 每张照片展示时间

            // Relies on viewShot having added the photos in slot order, so list index i is photo
            // i.
            for (int i = 0; i < size; i++) {
                AnimationBitmap ani = MediaTranscoder.get_instance().animationBitmaps.get(i);
                int aniLength = ani.animations.size();
                for (int j = 0; j < aniLength; j++) {
                    Animation animation = ani.animations.get(j);
                    animation.beginTime = 3+photoDuring*i;
                }
            }
            size = MediaTranscoder.get_instance().animationTexts.size();
            // Both text layers start at 0, running their 0 to 3 s keyframes while no photo is
            // shown yet.
            for (int i = 0; i < size; i++) {
                AnimationText ani = MediaTranscoder.get_instance().animationTexts.get(i);
                int aniLength = ani.animations.size();
                for (int j = 0; j < aniLength; j++) {
                    Animation animation = ani.animations.get(j);
                    animation.beginTime = beginTime;
                }
            }
            // Output matches the clip's size at 25 fps, 2 Mbit/s video and 48 kHz stereo audio at
            // 128 kbit/s.
            MediaPreSet preSet = new MediaPreSet();
            preSet.videoWidth = videoWidth;
            preSet.videoHeight = videoHeight;
            preSet.videoRotation = 0;
            preSet.keyFrameInterval = 5;
            preSet.videoframeRate = 25;
            preSet.videoBitRate = 2000000;
            preSet.audioBitRate = 128000;
            preSet.audioSampleRate = 48000;
            preSet.audioChannelCount = 2;
            // The call starts the render, and progress, completion and failure arrive through
            // listener; only an IOException from starting it is handled here, by resetting the
            // output path and the button.
            MediaTranscoder.get_instance().transcodeFromSource(getApplicationContext(),
                    null, pathOfVideoWaitForHaddle,
                    fileVideoHeadOutPut,
                    preSet, false, listener);

        } catch (IOException e) {
            e.printStackTrace();
            hideProgressDialog();
            fileVideoHeadOutPut = "";
            mLook.setClickable(true);
            mLook.setBackgroundResource(R.color.color_d70051);
        }
    }


    /*
     * 开始合成视频并且跳转到上传界面
     */
    private void heChengVideoAndGoToUpLoad(){
        showProgressDialog("正在合成，请稍后",true);
        String pathOfVideoWaitForHaddle = videoPath;
        String headPath = fileVideoHeadOutPut;

        // Fallback in case the probe below throws; a successful probe replaces these values with
        // the main video's real size.
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = 1280;
            videoHeight = 720;
        }

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(videoPath);
            mp.prepare();
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            mp.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Resolution outPutVideoSize = new Resolution(videoWidth,videoHeight);
        // Read from the intro view's player, so it is the length of whatever intro is currently
        // looping; it sets photo timing and the border's start time.
        mVideoHeadDuration = mVideoView.getMediaPlayer().getDuration() / 1000f;   // 视频的长度
        if (mVideoHeadDuration <= 0){
            mVideoHeadDuration = 12f;
        }
        // With an intro already rendered, the overlays are baked into it, so the lists stay empty
        // and only the border layer, if any, is added below.
        MediaTranscoder.get_instance().animationTexts.clear();
        MediaTranscoder.get_instance().animationBitmaps.clear();
        if (TextUtils.isEmpty(fileVideoHeadOutPut)){
            viewShot();
            viewText();
        }
        String videoOurPutPath = FileUtilLM.getVideoSDDir();
        File fileVideoOutPut = new File(videoOurPutPath,"jjdancevideo.mp4");
        if (fileVideoOutPut.exists()){
            fileVideoOutPut.delete();
        }
        jalviniaVideoOutPutVideoFile = fileVideoOutPut.getAbsolutePath();

        try {
            // 设置方框动画
            if (!TextUtils.isEmpty(mZheZhaoPath)){
                setUpBorderAnimation("borderPath", 2, 2, outPutVideoSize);
            }

            if (TextUtils.isEmpty(fileVideoHeadOutPut)){
                // 设置照片动画

                float beginTime = 0;
               int size = MediaTranscoder.get_instance().animationBitmaps.size();

                float photoDuring = (mVideoHeadDuration-3)/4;   // 每张照片展示时间

                // The loop also reaches the border layer at index 4 and sets its start to 3 + 4 *
                // photoDuring, which equals the clip duration; for a 15 s clip, 3 + 4 * 3 = 15,
                // the same value setUpBorderAnimation gave it.
                for (int i = 0; i < size; i++) {
                    AnimationBitmap ani = MediaTranscoder.get_instance().animationBitmaps.get(i);
                    int aniLength = ani.animations.size();
                    for (int j = 0; j < aniLength; j++) {
                        Animation animation = ani.animations.get(j);
                        animation.beginTime = 3+photoDuring*i;
                    }
                }

                 size = MediaTranscoder.get_instance().animationTexts.size();

                for (int i = 0; i < size; i++) {
                    AnimationText ani = MediaTranscoder.get_instance().animationTexts.get(i);
                    int aniLength = ani.animations.size();
                    for (int j = 0; j < aniLength; j++) {
                        Animation animation = ani.animations.get(j);
                        animation.beginTime = beginTime;
                    }
                }
                // Refers to the field here: the raw downloaded clip becomes the intro path, with
                // the overlays just built drawn over it.
                headPath = videoHeadFile;

            }
            // Same encoding settings as the intro render, using the main video's probed size.
            MediaPreSet preSet = new MediaPreSet();
            preSet.videoWidth = videoWidth;
            preSet.videoHeight = videoHeight;
            preSet.videoRotation = 0;
            preSet.keyFrameInterval = 5;
            preSet.videoframeRate = 25;
            preSet.videoBitRate = 2000000;
            preSet.audioBitRate = 128000;
            preSet.audioSampleRate = 48000;
            preSet.audioChannelCount = 2;
            // The head file is prepended to the main video, and the result is written to
            // jalviniaVideoOutPutVideoFile.
            MediaTranscoder.get_instance().transcodeFromSource(getApplicationContext(),
                    headPath, pathOfVideoWaitForHaddle,
                    jalviniaVideoOutPutVideoFile,
                    preSet, false, uploadListener);

        } catch (IOException e) {
            // Only a failure to start the render lands here; later failures arrive through
            // uploadListener.
            e.printStackTrace();
            hideProgressDialog();
            mRightTx.setClickable(true);
        }
    }


    /**
     * 合成监听
     */
    VideoTranscoder.Listener uploadListener = new VideoTranscoder.Listener() {
        @Override
        public void onTranscodeProgress(double progress) {
            // Callbacks can arrive off the UI thread, hence runOnUiThread for every view change; a
            // progress of 0.423 gives ceil(42.3) = 43.
            mergeProgress = (int) Math.ceil(progress * 100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress((int) mergeProgress);
                }
            });
        }

        @Override
        public void onTranscodeCompleted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRightTx.setClickable(true);
                        hideProgressDialog();
                        Intent intent = new Intent(NewUploadVideoHeadEditorActivity.this, UploadVideoActivity.class);
                        intent.setAction("SelectedAction_video");
                        intent.putExtra("selectItem", jalviniaVideoOutPutVideoFile);
                        intent.putExtra("musicName", musicName);
                        intent.putExtra("album_id", album_id);
                        // Request code 100 is shared with the photo picker; onActivityResult tells
                        // the two apart by result code, and 101 from the upload screen closes this
                        // screen as well.
                        startActivityForResult(intent, 100);
                        mLook.setBackgroundResource(R.color.color_d70051);
                    }
                });

            mLook.setClickable(true);
        }

        @Override
        public void onTranscodeCanceled() {
            Toast.makeText(getApplicationContext(), "用户取消合成", Toast.LENGTH_LONG);
        }

        @Override
        public void onTranscodeFailed(final Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRightTx.setClickable(true);
                        hideProgressDialog();
                        showToast("合成出错，请重试");
                        mLook.setClickable(true);
                        mLook.setBackgroundResource(R.color.color_d70051);
                        Map<String,String> map = new HashMap<>();
                        map.put("error",exception.toString());
                        MobclickAgent.onEvent(NewUploadVideoHeadEditorActivity.this,"hechengerror",map);
                    }
                });
            Log.e("error", Log.getStackTraceString(exception));
        }
    };

    /**
     * 合成监听
     */
    VideoTranscoder.Listener listener = new VideoTranscoder.Listener() {
        @Override
        public void onTranscodeProgress(double progress) {
            mergeProgress = (int) Math.ceil(progress * 100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress((int) mergeProgress);
                }
            });
        }

        @Override
        public void onTranscodeCompleted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        playVideoHead(fileVideoHeadOutPut);
                        mLook.setBackgroundResource(R.color.color_d70051);

                    }
                });
            mLook.setClickable(true);
        }

        @Override
        public void onTranscodeCanceled() {
            Toast.makeText(getApplicationContext(), "用户取消合成", Toast.LENGTH_LONG);
        }

        @Override
        public void onTranscodeFailed(final Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // Clearing the path makes the next final render rebuild the overlays from
                        // the raw clip and makes the right button run validation again.
                        fileVideoHeadOutPut = "";
                        showToast("合成出错，请重试");
                        mLook.setClickable(true);
                        mLook.setBackgroundResource(R.color.color_d70051);
                        Map<String,String> map = new HashMap<>();
                        map.put("error",exception.toString());
                        MobclickAgent.onEvent(NewUploadVideoHeadEditorActivity.this,"hechengerror",map);
                    }
                });
            Log.e("error", Log.getStackTraceString(exception));
        }
    };

    /**
     * 方框动画
     */
    private void setUpBorderAnimation(String borderPath, int frameNumber, int aniDuration, Resolution outputVideoSize) {
        AnimationBitmap aniBitmap = new AnimationBitmap();
        aniBitmap.alpha = 0f;
        aniBitmap.position = new Point(0, 0);
        aniBitmap.size = new Size(outputVideoSize.width(), outputVideoSize.height());
        ArrayList<Animation> animations = new ArrayList<Animation>();
        Animation pictureAnimation = new Animation();
        pictureAnimation.animationType = Animation.ANIMATIONTYPE.bitMap;
        for (int i = 0; i < frameNumber; i++) {
            String path = mZheZhaoPath;  // 方框图
            Bitmap bmp = null;
            try {
                // If decoding with argument 2 runs out of memory, decoding is retried with 4.
                bmp = UIUtils.convertToBitmap(path,2);
            }catch (OutOfMemoryError e){
                bmp = UIUtils.convertToBitmap(path,4);
            }
            float keytime = (float) i;
            pictureAnimation.keyTimes.add(keytime);
            pictureAnimation.keyValues.add(bmp);
            if (i == 0) {
                aniBitmap.setBitmap(bmp);
            }
        }
        pictureAnimation.duration = 1f * 1;
        pictureAnimation.repeatCount = 1000;
        pictureAnimation.beginTime = mVideoHeadDuration;
        animations.add(pictureAnimation);
        aniBitmap.animations = animations;
        MediaTranscoder.get_instance().animationBitmaps.add(aniBitmap);
    }
    /**
     * Same border layer without an explicit size; key times are i / aniDuration (0 and 0.5 for two
     * frames over 2), the cycle lasts 2/3 s, and the image is decoded at full size through
     * BitmapDrawable.
     */
    private void setUpBorderAnimation(String borderPath, int frameNumber, int aniDuration) {
        AnimationBitmap aniBitmap = new AnimationBitmap();
        aniBitmap.alpha = 0f;
        aniBitmap.position = new Point(0, 0);
        ArrayList<Animation> animations = new ArrayList<Animation>();
        Animation pictureAnimation = new Animation();
        pictureAnimation.animationType = Animation.ANIMATIONTYPE.bitMap;
        for (int i = 0; i < frameNumber; i++) {
            String path = mZheZhaoPath;  // 方框图
            BitmapDrawable bmpDraw = (BitmapDrawable) BitmapDrawable.createFromPath(path);
            Bitmap bmp = bmpDraw.getBitmap();
            float keytime = (float) i / (float) aniDuration;
            pictureAnimation.keyTimes.add(keytime);
            pictureAnimation.keyValues.add(bmp);
            if (i == 0) {
                aniBitmap.setBitmap(bmp);
            }
        }
        pictureAnimation.duration = 1f * 2 / 3f;
        pictureAnimation.repeatCount = 1000;
        pictureAnimation.beginTime = mVideoHeadDuration;
        animations.add(pictureAnimation);
        aniBitmap.animations = animations;
        MediaTranscoder.get_instance().animationBitmaps.add(aniBitmap);
    }
    /**
     * Start point of each photo before it slides to the centre: 0 is the bottom-left corner inside
     * the frame, 1 is the bottom-right corner just outside it, 2 is just above the top-right
     * corner, 3 is the origin, and any other index gets (100, 100); with a 640x360 photo on
     * 1280x720, index 0 starts at (0, 360).
     */
    private Point getBitmapPoint(int index, int bitmapWidth, int bitmapHeight) {
        Point point ;
        switch (index) {
            case 0:
                point = new Point(0, videoHeight - bitmapHeight);
                break;
            case 1:
                point = new Point(videoWidth, videoHeight);
                break;
            case 2:
                point = new Point(videoWidth, -bitmapHeight);
                break;
            case 3:
                point = new Point(0, 0);
                break;
            default:
                point = new Point(100, 100);
                break;
        }
        return point;
    }
    /**
     * 生成添加到视频上的图片效果对象
     *
     * @param bitmap          渲染的图片
     * @param index           哪张照片
     */
    private void setUpImageAnimation(Bitmap bitmap, int index) {
        int photoAnimationDuring = 1;   // 图片出现和飞走一共占几秒
        // Equals the slot length used by the timing loops; a 15 s clip gives 3 s, so the keys are
        // 0, 0.5, 2.5 and 3 s. The keys only stay ascending while duration is at least 1 s.
        float duration = (mVideoHeadDuration-3)/4;   // 照片一行动画的时间
        AnimationBitmap aniPictureBitmap = new AnimationBitmap();
        aniPictureBitmap.setBitmap(bitmap);
        aniPictureBitmap.alpha = 0f;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        aniPictureBitmap.position = getBitmapPoint(index, bitmapWidth, bitmapHeight);
        aniPictureBitmap.size = new Size(bitmapWidth,bitmapHeight);
        ArrayList<Animation> animations = new ArrayList<Animation>();
        float keytime ;
        Animation aniTran = new Animation();
        aniTran.duration = duration;    // 动画的实际时长
        aniTran.animationType = Animation.ANIMATIONTYPE.position;
        // Integer division centres the photo; a 640x360 photo on a 1280x720 frame centres at (320,
        // 180).
        int centerX = (int) (videoWidth/2-bitmapWidth/2);   //显示的起始位置
        int centerY = (int)(videoHeight/2-bitmapHeight/2);

        if (index == 0){   // 左下角进入，飞向右上
            keytime = 0f;
            Point position = aniPictureBitmap.position;
            aniTran.keyValues.add(position);
            aniTran.keyTimes.add(keytime);   //出现

            keytime = 0.5f;
            aniTran.keyValues.add( new Point(centerX,centerY));
            aniTran.keyTimes.add(keytime);   //停留再画面中心

            keytime = duration - photoAnimationDuring/2f;
            aniTran.keyValues.add( new Point(centerX,centerY));
            aniTran.keyTimes.add(keytime);   //结束

            keytime = duration;
            aniTran.keyValues.add( new Point(videoWidth+50,-bitmapHeight));
            aniTran.keyTimes.add(keytime);   //结束

        }else if (index == 1){     // 右下角进入，飞向左上
            keytime = 0f;
            Point position = aniPictureBitmap.position;
            aniTran.keyValues.add(position);
            aniTran.keyTimes.add(keytime);   //出现

            keytime = 0.5f;
            aniTran.keyValues.add( new Point(centerX,centerY));
            aniTran.keyTimes.add(keytime);   //停留再画面中心

            keytime = duration - photoAnimationDuring/2f;
            aniTran.keyValues.add( new Point(centerX,centerY));
            aniTran.keyTimes.add(keytime);   //结束

            keytime = duration;
            aniTran.keyValues.add( new Point(-bitmapWidth-50,-bitmapHeight));
            aniTran.keyTimes.add(keytime);   //结束

        }else if (index == 2){      // 右部分到左部分 (顶部)
            keytime = 0f;
            Point position = aniPictureBitmap.position;
            aniTran.keyValues.add(position);
            aniTran.keyTimes.add(keytime);   //出现

            keytime = 0.5f;
            aniTran.keyValues.add( new Point(centerX,centerY));
            aniTran.keyTimes.add(keytime);   //停留再画面中心

            keytime = duration - photoAnimationDuring/2f;
            aniTran.keyValues.add( new Point(centerX,centerY));
            aniTran.keyTimes.add(keytime);   //结束

            keytime = duration;
            aniTran.keyValues.add( new Point(-bitmapWidth,videoHeight+30));
            aniTran.keyTimes.add(keytime);   //结束

        }else {      // 左部分到右部分 (顶部)
            // The last photo's animations are 1 s shorter, so for a 3 s slot its keys become 0,
            // 0.5, 1.5 and 2 s, and its alpha fade, built after this branch, uses the shortened
            // length too.
            duration = duration -1;
            keytime = 0f;
            Point position = aniPictureBitmap.position;
            aniTran.keyValues.add(position);
            aniTran.keyTimes.add(keytime);   //出现

            keytime = 0.5f;
            aniTran.keyValues.add( new Point(centerX,centerY));
            aniTran.keyTimes.add(keytime);   //停留再画面中心

            keytime = duration - photoAnimationDuring/2f;
            aniTran.keyValues.add( new Point(centerX,centerY));
            aniTran.keyTimes.add(keytime);   //结束

            keytime = duration;
            aniTran.keyValues.add( new Point(videoWidth+50,videoHeight));
            aniTran.keyTimes.add(keytime);   //结束
        }

        animations.add(aniTran);
        Animation alphaAnimation = new Animation();
        alphaAnimation.animationType = Animation.ANIMATIONTYPE.alpha;
        alphaAnimation.duration = duration;   // 动画的实际时长
        keytime = 0f;
        alphaAnimation.keyValues.add(1f);
        alphaAnimation.keyTimes.add(keytime);   //出现
        alphaAnimation.keyValues.add(1f);
        // The fade starts at the same time as the exit movement, so the photo fades out while
        // flying off.
        alphaAnimation.keyTimes.add(duration - photoAnimationDuring/2f);
        keytime = duration;
        alphaAnimation.keyValues.add(0f);
        alphaAnimation.keyTimes.add(keytime);
        animations.add(alphaAnimation);
        aniPictureBitmap.animations = animations;
        MediaTranscoder.get_instance().animationBitmaps.add(aniPictureBitmap);
    }

    /**
     * 开始进行照片动画设置
     */
    private void viewShot() {
        MediaTranscoder.get_instance().animationBitmaps.clear();
        for (int i = 0; i < photos.length; i++) {
            String photoPath = photos[i];

            // Decoded against half the video size; every slot must hold a path, which isCanLook
            // checks before a render.
            Bitmap bitmap = UIUtils.convertToBitmap(photoPath,videoWidth/2,videoHeight/2);
            setUpImageAnimation(bitmap, i);
        }
    }

    /**
     * 开始进行文字动画设置
     */
    private void viewText() {
        MediaTranscoder.get_instance().animationTexts.clear();
        setUpTextAnimation("表演：" + mBiaoYan.getText().toString(), 1);
        setUpTextAnimation("编舞：" + mBianWu.getText().toString(), 2);
    }

    /**
     * Pixel width of the text at the given size with a default TextPaint, used to centre it
     * horizontally.
     */
    private float getTextWidth(String text, float size){
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(size);
        return textPaint.measureText(text);
    }

    /**
     * Text layer in opaque red that moves from its default position to the centre by 0.5 s, holds
     * until 2.5 s, and slides to the frame's bottom-right corner by 3 s while its font size goes
     * from the default to fontSize, stays there, and shrinks to 20.
     */
    private void setUpTextAnimation(String text, int index) {
        AnimationText animationText = new AnimationText();
        animationText.text = text;
        animationText.alpha = 1.0f;
        animationText.textColor = 0xFFFF0000;
        ArrayList<Animation> animations = new ArrayList<Animation>();
        Animation textanimation = new Animation();
        textanimation.animationType = Animation.ANIMATIONTYPE.position;
        Point startPosition = animationText.position;
        textanimation.keyValues.add(startPosition);
        float fontSize = 72.0f;
        int heigh = 72;
        // The 36 px size applies only when no rendered intro exists and the video is narrower than
        // 1080 px, which happens on the final render path; the intro-only render keeps 72 px.
        if (TextUtils.isEmpty(fileVideoHeadOutPut)){
            if (videoWidth < 1080){
                fontSize = 36.0f;
                heigh = 36;
            }
        }
       int width = (int) getTextWidth(text,fontSize);   //字的宽
        if (index == 1){
            float keytime = 0;
            textanimation.keyTimes.add(keytime);   // 文字1出现
            // On a 1280x720 frame at 72 px with a text 300 px wide, the upper line holds at (490,
            // 288) and the lower one at (490, 432).
            textanimation.keyValues.add(new Point(videoWidth / 2 - width / 2, videoHeight / 2 - heigh));
            keytime = 0.5f;
            textanimation.keyTimes.add(keytime);  //停留
            textanimation.keyValues.add(new Point(videoWidth / 2 - width / 2, videoHeight / 2 -heigh));
            keytime = 2.5f;
            textanimation.keyTimes.add(keytime);  // 下移消失
            textanimation.keyValues.add(new Point( videoWidth,videoHeight));
            keytime = 3;
            textanimation.keyTimes.add(keytime);
        }else {
            float keytime = 0;
            textanimation.keyTimes.add(keytime);   // 文字2出现
            textanimation.keyValues.add(new Point(videoWidth / 2 - width / 2, videoHeight / 2 + heigh));
            keytime = 0.5f;
            textanimation.keyTimes.add(keytime);  //停留
            textanimation.keyValues.add(new Point(videoWidth / 2 - width / 2, videoHeight / 2 + heigh));
            keytime = 2.5f;
            textanimation.keyTimes.add(keytime);  // 下移消失
            textanimation.keyValues.add(new Point( videoWidth,videoHeight));
            keytime = 3;
            textanimation.keyTimes.add(keytime);
        }

        animations.add(textanimation);
        Animation fontSizeAnimation = new Animation();
        fontSizeAnimation.animationType = Animation.ANIMATIONTYPE.fontSize;
        float keytime = 0;
        fontSizeAnimation.keyValues.add(animationText.fontSize);
        fontSizeAnimation.keyTimes.add(keytime);   // 文字出现
        keytime = 0.5f;
        fontSizeAnimation.keyValues.add(fontSize);
        fontSizeAnimation.keyTimes.add(keytime);  //停留
        keytime = 2.5f;
        fontSizeAnimation.keyValues.add(fontSize);
        fontSizeAnimation.keyTimes.add(keytime);  // 下移消失
        keytime = 3;
        fontSizeAnimation.keyValues.add(20f);
        fontSizeAnimation.keyTimes.add(keytime);

        animations.add(fontSizeAnimation);
        animationText.animations = animations;
        MediaTranscoder.get_instance().animationTexts.add(animationText);
    }
    /**
     * One dialog is shared by both renders; the listeners set its progress and hideProgressDialog
     * discards it.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates and shows a dialog only when none exists, so a second call while one is open changes
     * neither its message nor its visibility.
     */
    private void showProgressDialog(String msg, boolean isShow) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            if (isShow) {
                progressDialog.show();
            }
        }
    }

    /**
     * Nulling the field lets the next showProgressDialog build a fresh dialog.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * 是否可以预览片头
     * @return
     */
    private boolean isCanLook(){
        if (isDownload){
            showToast("片头正在下载，请稍后");
        }else {
            String biaoyan = mBiaoYan.getText().toString().trim();
            String bianwu = mBianWu.getText().toString().trim();
            if (TextUtils.isEmpty(biaoyan)||TextUtils.isEmpty(bianwu)){
                showToast("请填写表演与编舞信息");
                return false;
            }

            for (int i = 0; i < photos.length; i++) {
                String photoPath = photos[i];
                if (TextUtils.isEmpty(photoPath)){
                    showToast("必须选择4张图片");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 选择照片
     * @param index
     */
    private void imagePicker(int index){
        imagePickerItem = index;
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Stores the path in the current slot and shows a centre-cropped thumbnail in the matching
     * ImageView.
     */
    private void setImagePicker(String path){
        photos[imagePickerItem] = path;
        switch (imagePickerItem){
            case 0:
                Glide.with(this).load(path).asBitmap().centerCrop().into(mImg1);
                break;
            case 1:
                Glide.with(this).load(path).asBitmap().centerCrop().into(mImg2);
                break;
            case 2:
                Glide.with(this).load(path).asBitmap().centerCrop().into(mImg3);
                break;
            case 3:
                Glide.with(this).load(path).asBitmap().centerCrop().into(mImg4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1004 carries the picker's selection; because multi-select is off, only the
        // first item is used.
        if (resultCode == 1004){

            if (data != null && requestCode == 100) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageItem> images = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");
                ImageItem item = images.get(0);
                String path = item.path;
                setImagePicker(path);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }

        }else if (resultCode == 101){
            setResult(101);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While downloading, back asks for confirmation instead of leaving.
        if (isDownload){
            showLoadDialog();
            return;
        }
        super.onBackPressed();
    }


    /**
     * On confirm, a transfer that is still running is paused and cancelled and its partial file
     * deleted before finishing; if the download ended in the meantime, the screen just finishes.
     * Cancel only closes the dialog.
     */
    private void showLoadDialog(){
        new MaterialDialog.Builder(this)
                .title("99广场舞提示")
                .content("视频片头正在下载，确认退出么？")
                .positiveText("确定")
                .negativeText("取消")
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (isDownload){
                            if (download != null){
                                download.pause();
                                download.cancel();
                            }
                            File file = new File(videoHeadFile);
                            if (file.exists()){
                                file.delete();
                            }
                            finish();
                        }else {
                            finish();
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

}
