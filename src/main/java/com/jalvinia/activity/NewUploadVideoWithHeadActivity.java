/*
 * Lets the user pick an opening clip for a recorded or chosen video, or keep the plain video, and
 * then hands off to the next screen. The grid starts with one fixed "no opening" entry, and
 * openings loaded from the server are inserted after it. If the request fails or returns a
 * non-zero code, the JSON cached in preferences is used instead. Confirming entry 0 either passes
 * the video straight to UploadVideoActivity or, when an image path was passed in, re-encodes the
 * video with that image laid over it through the shared MediaTranscoder singleton, then forwards
 * the output file once the listener reports completion. Any other entry goes to
 * NewUploadVideoHeadEditorActivity with request code 100, and a 101 result from there is passed
 * back up before this screen closes. The "from" extra sets switchFrom, which decides where back
 * navigation returns.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.db.videouploaddb.VideoShootDaoImpl;
import com.jalvinia.download.DownloadMusicInfo;
import com.jalvinia.utils.FileUtilLM;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.UIUtils;
import com.jalvinia.videoshoot.ui.VideoRecordPreviewActivity;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sdk.transcode.domain.Resolution;

import transcoder.VideoTranscoder;
import transcoder.engine.MediaTranscoder;
import transcoder.engine.displayObject.Animation;
import transcoder.engine.displayObject.AnimationBitmap;
import transcoder.format.MediaPreSet;
import transcoder.format.Size;

/**
 * 可以加开头
 *
 */
public class NewUploadVideoWithHeadActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String url = "https://media.example/app/video/editing/videohead/test_001.mp4";
    private RelativeLayout mAppbar;
    private ImageButton mBackIcon;
    private TextView mToolbarTitle;
    private TextView mRightTx;
    private RecyclerView mRecyclerView;

    /**
     * Image file path from the "select" extra. When it is empty, no overlay is composed; otherwise
     * it is the source decoded into every overlay frame and is passed to the editor as "zhezhao".
     */
    private String selectImageUrl;
    /**
     * Video path from the "video" extra. It is the transcoder's input, is handed back to the
     * previous screen on back navigation, and is handed on to the next screen when no overlay is
     * composed.
     */
    private String videoPath;
    private HeadAdapter adapter;
    /**
     * Index 0 is always the placeholder built in initData with isFirst=1. addBG inserts fetched
     * openings from index 1 onward, so the placeholder stays first.
     */
    private ArrayList<Map<String, String>> bgImgList;
    /**
     * Set only from the "music" extra, which only the camera launcher puts. For the draft launcher
     * it stays null, and the next screens then receive empty musicName and album_id strings.
     */
    private DownloadMusicInfo downloadMusicInfo;
    /**
     * 0 when there is no "from" extra or it holds an unrecognised value, 1 for "camera" and 2 for
     * "draft". Back navigation reopens a previous screen only for 0 and 1; for 2 this screen just
     * closes.
     */
    private int switchFrom = 0;

    /**
     * Camera entry point: marks the source as "camera" and carries the music object, which
     * initListener reads into downloadMusicInfo.
     */
    public static void goNewUploadVideoWithHeadActivity(Context context, String selectImageUrl, String playUrl, int videoWidth, int videoHeight, DownloadMusicInfo music) {
        Intent intent = new Intent(context, NewUploadVideoWithHeadActivity.class);
        intent.putExtra("select", selectImageUrl);
        intent.putExtra("video", playUrl);
        intent.putExtra("videoWidth", videoWidth);
        intent.putExtra("videoHeight", videoHeight);
        intent.putExtra("from", "camera");
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    /**
     * Draft entry point: marks the source as "draft" and sends no music, so downloadMusicInfo
     * stays null.
     */
    public static void goNewUploadVideoWithHeadActivity(Context context, String selectImageUrl, String playUrl, int videoWidth, int videoHeight) {
        Intent intent = new Intent(context, NewUploadVideoWithHeadActivity.class);
        intent.putExtra("select", selectImageUrl);
        intent.putExtra("video", playUrl);
        intent.putExtra("videoWidth", videoWidth);
        intent.putExtra("videoHeight", videoHeight);
        intent.putExtra("from", "draft");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_upload_video_with_head);
        // The order matters. initListener needs the views from initView, initData needs
        // mRecyclerView, and getDataFormUri must come after initData because addBG inserts into
        // bgImgList and notifies the adapter created there.
        initView();
        initListener();
        initData();
        getDataFormUri();
    }

    private void initData() {
        // The lone starting entry is the "no opening" choice. Its empty URLs and isFirst=1 let the
        // adapter tell it apart from fetched items, which get isFirst=0.
        bgImgList = new ArrayList<>();
        Map<String, String> mapClear = new HashMap<>();
        mapClear.put("isFirst", 1 + "");
        mapClear.put("imageurl", "");
        mapClear.put("bigImageUrl", "");
        mapClear.put("videoDownLoadUrl", "");
        mapClear.put("isSelect", "0");
        bgImgList.add(mapClear);
        adapter = new HeadAdapter(this, bgImgList);
        // Two-column vertical grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    private void getDataFormUri() {
        // GET with type=1 and the session cookie. Both callbacks below feed the same addBG path.
        OkHttpUtils.get().url(GlobalContanst.GET_VIDEO_BG_HEAD + "?type=1")
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network error, the last successful payload cached under "video_head" is
                // shown instead. A toast appears only when nothing has been cached yet.
                String result = PreUtils.getString(NewUploadVideoWithHeadActivity.this, "video_head", "");
                if (TextUtils.isEmpty(result)) {
                    showToast("请求失败，请先检查网络设置");
                } else {
                    onErrorLoad(result);
                }
            }

            @Override
            public void onResponse(String response) {
                // The response is parsed as a list whose first map holds code, data and msg. An
                // empty parse result leaves the grid untouched.
                ArrayList<Map<String, String>> listMap = JsonUtils.getListMapByJson(response);
                if (listMap.size() > 0) {
                    Map<String, String> map = listMap.get(0);
                    String code = map.get("code");
                    if ("0".equals(code)) {
                        String data = map.get("data");
                        // The raw data string is cached before it is parsed, so a later failed or
                        // non-zero response can rebuild the grid from it.
                        PreUtils.setString(NewUploadVideoWithHeadActivity.this, "video_head", data);
                        ArrayList<Map<String, String>> lists = JsonUtils.getListMapByJson(data);
                        if (lists.size() > 0) {
                            addBG(lists);
                        }
                    } else {
                        // A non-zero code falls back exactly like a network error, except that the
                        // server's msg is the toast shown when nothing is cached.
                        String result = PreUtils.getString(NewUploadVideoWithHeadActivity.this, "video_head", "");
                        if (TextUtils.isEmpty(result)) {
                            showToast(map.get("msg"));
                        } else {
                            onErrorLoad(result);
                        }
                    }
                }
            }
        });
    }

    private void onErrorLoad(String result) {
        ArrayList<Map<String, String>> lists = JsonUtils.getListMapByJson(result);
        if (lists.size() > 0) {
            addBG(lists);
        }
    }

    /**
     * Copies the server fields img_a, img_b and video_url into the keys the adapter reads, flags
     * whether a local record exists and clears the selection. Because each item is inserted at
     * index 1, the server order is reversed: [A, B, C] ends as [placeholder, C, B, A].
     */
    private void addBG(ArrayList<Map<String, String>> lists) {
        VideoShootDaoImpl impl = new VideoShootDaoImpl(this);
        for (int i = 0; i < lists.size(); i++) {
            Map<String, String> mapBG = lists.get(i);
            mapBG.put("isFirst", 0 + "");
            mapBG.put("imageurl", mapBG.get("img_a"));
            mapBG.put("bigImageUrl", mapBG.get("img_b"));
            mapBG.put("videoDownLoadUrl", mapBG.get("video_url"));
            // The local lookup is keyed by the thumbnail URL img_a, giving exists "1" or "0".
            boolean isExists = impl.isExists(mapBG.get("img_a"));
            if (isExists) {
                mapBG.put("exists", "1");
            } else {
                mapBG.put("exists", "0");
            }
            mapBG.put("isSelect", "0");
            bgImgList.add(1, mapBG);
        }
        adapter.notifyDataSetChanged();
    }

    private void initListener() {
        mBackIcon.setOnClickListener(this);
        mRightTx.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both values may be null if the launcher omitted them; later steps use them as-is.
            selectImageUrl = bundle.getString("select");
            videoPath = bundle.getString("video");
            if (bundle.containsKey("from")) {
                // Read whenever "from" exists; for a draft launch getSerializable yields null
                // because no "music" extra was put.
                downloadMusicInfo = (DownloadMusicInfo) bundle.getSerializable("music");
                String from = bundle.getString("from");
                if ("camera".equals(from)) {
                    switchFrom = 1;
                } else if ("draft".equals(from)) {
                    switchFrom = 2;
                }
            }
        } else {
            finish();
        }
    }

    private void initView() {
        mAppbar = (RelativeLayout) findViewById(R.id.appbar);
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("片头选择");
        mRightTx = (TextView) findViewById(R.id.right_tx);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    //用户的返回，按来源跳转对应的Activity
    @Override
    public void onBackPressed() {
        // Mirrors the back_icon branch of onClick. super.onBackPressed then closes this screen
        // after the previous one has been started.
        if (switchFrom == 0) {
            Intent intent = new Intent(NewUploadVideoWithHeadActivity.this, NewUploadVideoActivity.class);
            intent.setAction("SelectedAction_video");
            intent.putExtra("selectItem", videoPath);
            startActivity(intent);
        } else if (switchFrom == 1) {
            Intent intent = new Intent(this, VideoRecordPreviewActivity.class);
            intent.putExtra("video", videoPath);
            intent.putExtra("music", downloadMusicInfo);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * 在此处处理，添加合成视频，然后跳转到发送界面
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                // The same routing as onBackPressed, but the screen is closed with finish()
                // directly.
                if (switchFrom == 0) {
                    Intent intent = new Intent(NewUploadVideoWithHeadActivity.this, NewUploadVideoActivity.class);
                    intent.setAction("SelectedAction_video");
                    intent.putExtra("selectItem", videoPath);
                    startActivity(intent);
                } else if (switchFrom == 1) {
                    Intent intent = new Intent(this, VideoRecordPreviewActivity.class);
                    intent.putExtra("video", videoPath);
                    intent.putExtra("music", downloadMusicInfo);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.right_tx:
                // The button is disabled while the choice is dispatched and re-enabled at the end
                // of this case. The transcoder callbacks and the IOException path also re-enable
                // it.
                mRightTx.setClickable(false);
                // 判断是第几个，如果是第一个直接合成视频，其次带片头
                if (adapter != null) {
                    // Position 0 is the placeholder, meaning "no opening".
                    int selectPostion = adapter.getSelectPostion();
                    if (selectPostion == 0) {
                        heChengVideo();
                    } else {
                        Map<String, String> selectPosition = adapter.getSelectPosition();
                        // The editor gets the selected item's map plus the overlay image path
                        // under "zhezhao" and the source video under "video".
                        selectPosition.put("zhezhao", selectImageUrl);
                        selectPosition.put("video", videoPath);
                        Intent to = new Intent(this, NewUploadVideoHeadEditorActivity.class);
                        to.putExtra("map", (Serializable) selectPosition);
                        // With no music, empty strings are sent so the receiver always finds both
                        // keys.
                        if (downloadMusicInfo != null) {
                            String musciName = downloadMusicInfo.getFileName();
                            to.putExtra("musicName", musciName);
                            to.putExtra("album_id", downloadMusicInfo.getAlbum_id());
                        } else {
                            to.putExtra("musicName", "");
                            to.putExtra("album_id", "");
                        }
                        // Request code 100 ties this call to onActivityResult below.
                        startActivityForResult(to, 100);
                    }
                }
                mRightTx.setClickable(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child started with request 100 (editor or upload) that returns 101 makes this screen
        // return 101 too and close, so the whole chain unwinds.
        if (requestCode == 100 && resultCode==101) {
            setResult(101);
            finish();
        }
    }

    private void heChengVideo() {
        // With no overlay image there is nothing to compose, so the untouched source video goes
        // straight to upload.
        if (TextUtils.isEmpty(selectImageUrl)) {
            Intent intent = new Intent(NewUploadVideoWithHeadActivity.this, UploadVideoActivity.class);
            intent.setAction("SelectedAction_video");
            intent.putExtra("selectItem", videoPath);
            if (downloadMusicInfo != null) {
                String musciName = downloadMusicInfo.getFileName();
                intent.putExtra("musicName", musciName);
                intent.putExtra("album_id", downloadMusicInfo.getAlbum_id());
            } else {
                intent.putExtra("musicName", "");
                intent.putExtra("album_id", "");
            }
            startActivityForResult(intent, 100);
        } else {
            heChengVideoWithZheZhao();
        }
    }

    private ProgressDialog progressDialog;
    /**
     * Absolute path of the composed video, set before transcoding starts and read by
     * onTranscodeCompleted.
     */
    private String jalviniaVideoOutPutVideoFile;//最终输出文件
    /**
     * Last progress as a whole percent, written by the progress callback and read on the UI
     * thread.
     */
    private float mergeProgress;

    private void heChengVideoWithZheZhao() {
        // The dialog is shown before the source is probed, so it covers the probe as well as the
        // encode.
        showProgressDialog("正在合成，请稍后", true);
        String pathOfVideoWaitForHaddle = videoPath;
        MediaPlayer player = new MediaPlayer();
        // Fallback size used when probing the source throws IOException.
        int videoWidth = 960;
        int videoHeight = 540;

        try {
            player.setDataSource(pathOfVideoWaitForHaddle);
            player.prepare();
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            player.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the width decides scaling, and the compound assignment truncates back to int. For
        // example, 1920x1080 becomes 960x540, a portrait 1080x1920 becomes 540x960, and 1280x720
        // stays unchanged.
        float mult = 1.0f;
        if (videoWidth >= 1080) {
            mult = 0.5f;
        }
        videoWidth *= mult;
        videoHeight *= mult;

        Resolution outputVideoSize = new Resolution(videoWidth, videoHeight);
        // The singleton's overlay lists are emptied so items from an earlier run do not end up in
        // this encode.
        MediaTranscoder.get_instance().animationTexts.clear();//清零
        MediaTranscoder.get_instance().animationBitmaps.clear();
        //输出视频文件名
        String videoOurPutPath = FileUtilLM.getVideoSDDir();
        // A fixed file name: any earlier output is deleted, so each run replaces the previous
        // result.
        File file = new File(videoOurPutPath, "jjdancevideo.mp4");
        if (file.exists()) {
            file.delete();
        }
        jalviniaVideoOutPutVideoFile = file.getAbsolutePath();
        try {
            //添加Bitmap动画
            setUpBorderAnimation("borderPath", 2, 30, outputVideoSize);
            // Output preset: the scaled size, no rotation, 25 fps, keyframe interval 5, 2 Mbps
            // video, and 128 kbps stereo audio at 48 kHz.
            MediaPreSet mediaPreSet = new MediaPreSet();
            mediaPreSet.videoWidth = videoWidth;
            mediaPreSet.videoHeight = videoHeight;
            mediaPreSet.videoRotation = 0;
            mediaPreSet.keyFrameInterval = 5;
            mediaPreSet.videoframeRate = 25;
            mediaPreSet.videoBitRate = 2 * 1000 * 1000;
            mediaPreSet.audioBitRate = 128 * 1000;
            mediaPreSet.audioSampleRate = 48000;
            mediaPreSet.audioChannelCount = 2;
            // Progress and the final outcome are reported through listener, whose callbacks post
            // their UI work with runOnUiThread.
            MediaTranscoder.get_instance().transcodeFromSource(getApplicationContext(),
                    null, pathOfVideoWaitForHaddle, jalviniaVideoOutPutVideoFile,
                    mediaPreSet, false, listener);
        } catch (IOException e) {
            // Start-up failure: the button, dialog and toast are handled the same way as in
            // onTranscodeFailed.
            e.printStackTrace();
            mRightTx.setClickable(true);
            hideProgressDialog();
            showToast("合成出错，请重试");
        }
    }

    /**
     * 设置边框动画
     */
    private void setUpBorderAnimation(String borderPath, int frameNum, int frameRate, Resolution outputVideoSize) {
        // Anchored at (0,0) with exactly the output size, so the image covers the whole frame.
        // Each of the frameNum keyframes re-decodes the same image at whole-number times 0, 1 and
        // so on, and the first frame is also the base bitmap.
        AnimationBitmap animationBuxiugai = new AnimationBitmap();
        animationBuxiugai.alpha = 0;
        animationBuxiugai.position = new Point(0, 0);
        animationBuxiugai.size = new Size(outputVideoSize.width(), outputVideoSize.height());
        ArrayList<Animation> animations = new ArrayList<>();
        Animation animation = new Animation();
        animation.animationType = Animation.ANIMATIONTYPE.bitMap;
        for (int i = 0; i < frameNum; i++) {
            String imageFilePath = selectImageUrl;
            Bitmap bitmap = null;
            try {
                // Decoded with argument 2. On OutOfMemoryError the decode is retried once with 4.
                bitmap = UIUtils.convertToBitmap(imageFilePath, 2);
            } catch (OutOfMemoryError e) {
                bitmap = UIUtils.convertToBitmap(imageFilePath, 4);
            }
            float fengzi = (float) i;
            animation.keyTimes.add(fengzi);
            animation.keyValues.add(bitmap);
            if (i == 0) {
                animationBuxiugai.setBitmap(bitmap);
            }
        }
        // A one-unit cycle repeated 1000 times, starting at mVideoHeadDuration.
        animation.duration = 1;
        animation.repeatCount = 1000;
        animation.beginTime = mVideoHeadDuration;
        animations.add(animation);
        animationBuxiugai.animations = animations;
        MediaTranscoder.get_instance().animationBitmaps.add(animationBuxiugai);
    }

    private float mVideoHeadDuration;

    /**
     * Like the four-argument version, but with no size and alpha 1. Key times are spaced by the
     * frame rate, so frameNum 2 with frameRate 30 gives 0 and 0.0333. Each frame comes from
     * BitmapDrawable.createFromPath.
     */
    private void setUpBorderAnimation(String borderPath, int frameNum, int frameRate) {
        AnimationBitmap animationXiugai = new AnimationBitmap();
        animationXiugai.alpha = 1;
        animationXiugai.position = new Point(0, 0);
        ArrayList<Animation> animations = new ArrayList<>();
        Animation animation = new Animation();
        animation.animationType = Animation.ANIMATIONTYPE.bitMap;
        for (int i = 0; i < frameNum; i++) {
            String imageFilePath = selectImageUrl;
            BitmapDrawable bd = (BitmapDrawable) BitmapDrawable.createFromPath(imageFilePath);
            Bitmap bitmap = bd.getBitmap();
            float fengzi = (float) i / (float) frameRate;
            animation.keyTimes.add(fengzi);
            animation.keyValues.add(bitmap);
            if (i == 0) {
                animationXiugai.setBitmap(bitmap);
            }
        }
        // Cycle length 0.6666667, which is 2/3, repeated 1000 times and starting at time 0.
        animation.duration = 0.6666667f;
        animation.repeatCount = 1000;
        animation.beginTime = 0;
        animations.add(animation);
        animationXiugai.animations = animations;
        MediaTranscoder.get_instance().animationBitmaps.add(animationXiugai);
    }

    /**
     * The dialog is built only once. If it already exists, the new message and the isShow flag
     * are ignored until hideProgressDialog clears it.
     */
    private void showProgressDialog(String message, boolean isShow) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // A maximum of 100 matches the whole-percent values produced by onTranscodeProgress.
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
            // Clearing the field lets the next showProgressDialog build a fresh dialog with its
            // own message.
            progressDialog = null;
        }
    }

    VideoTranscoder.Listener listener = new VideoTranscoder.Listener() {

        @Override
        public void onTranscodeProgress(double progress) {
            // The fraction is turned into a percent and rounded up: 0.421 gives 42.1, then 43. The
            // value is kept in mergeProgress for the posted runnable.
            int ceil = (int) Math.ceil(progress * 100);
            mergeProgress = ceil;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress((int) mergeProgress);
                }
            });
        }

        @Override
        public void onTranscodeCompleted() {
            // Restores the button and dialog, then opens the upload screen with the composed file
            // instead of the source video. Request code 100 lets a 101 result close this screen
            // too.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRightTx.setClickable(true);
                    hideProgressDialog();
                    Intent intent = new Intent(NewUploadVideoWithHeadActivity.this, UploadVideoActivity.class);
                    intent.setAction("SelectedAction_video");
                    intent.putExtra("selectItem", jalviniaVideoOutPutVideoFile);
                    if (downloadMusicInfo != null) {
                        intent.putExtra("musicName", downloadMusicInfo.getFileName());
                        intent.putExtra("album_id", downloadMusicInfo.getAlbum_id());
                    } else {
                        intent.putExtra("musicName", "");
                        intent.putExtra("album_id", "");
                    }
                    startActivityForResult(intent, 100);
                }
            });
        }

        @Override
        public void onTranscodeCanceled() {

            Toast.makeText(getApplicationContext(), "用户取消合成", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onTranscodeFailed(final Exception exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRightTx.setClickable(true);
                    hideProgressDialog();
                    showToast("合成出错，请重试");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("error", exception.toString());
                    MobclickAgent.onEvent(NewUploadVideoWithHeadActivity.this, "hechengerror", map);
                }
            });
            Log.e("error", Log.getStackTraceString(exception));
        }
    };
}
