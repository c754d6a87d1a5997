/*
 * Publishes a picked video in three chained network steps, each started from the previous step's
 * success callback. getToken fetches an upload token from the app server. uploadFile sends the
 * file to Qiniu with that token. saveVideo posts the returned key, the title and the extras back
 * to the app server. The uploading flag, set through setUploading, spans the whole chain. It is
 * raised before the token request and lowered by every failure branch and by the final response.
 * processClick ignores the publish button while it is raised, and progress callbacks drive the bar
 * and the percent label.
 */
package com.jalvinia.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.UploadVideoData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.io.File;

/**
 * 发布视频：标题 → 服务器取上传凭证 → 七牛上传视频文件 → 提交视频记录。
 * Started for result (request 100) with action "SelectedAction_video" and the extras selectItem
 * (file path), musicName and album_id; answers 101 once the video is published.
 */
public class UploadVideoActivity extends BaseActivity {

    @ViewInject(R.id.back_icon)
    private ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    private TextView toolTitle;
    @ViewInject(R.id.video_thumb)
    private ImageView videoThumb;
    @ViewInject(R.id.video_title)
    private EditText videoTitle;
    @ViewInject(R.id.upload_btn)
    private TextView uploadBtn;
    @ViewInject(R.id.upload_progress)
    private ProgressBar uploadProgress;
    @ViewInject(R.id.upload_percent)
    private TextView uploadPercent;

    private String videoPath;
    private String musicName;
    private String albumId;
    /**
     * True from the token request until the chain ends, so a second tap cannot start a parallel
     * chain.
     */
    private boolean uploading;
    /**
     * Built on the first upload and reused for retries on this screen, so the upload configuration
     * is read once per activity.
     */
    private UploadManager uploadManager;

    /**
     * Qiniu's zone 1; the setting "UPLOAD_URL" (like BASE_URL) sends the uploads of every screen to
     * another host (scheme://host[:port]) instead.
     */
    public static Configuration.Builder uploadConfig() {
        // Read on every call, so a changed setting affects managers built afterwards but not one
        // that already exists.
        final String uploadUrl = PreUtils.getString(JalviNiaApplication.getInstance(), "UPLOAD_URL", "");
        Configuration.Builder builder = new Configuration.Builder().zone(Zone.zone1);
        if (!TextUtils.isEmpty(uploadUrl)) {
            builder.urlConverter(new UrlConverter() {
                @Override
                public String convert(String url) {
                    int pathStart = url.indexOf('/', url.indexOf("//") + 2);
                    // The setting should carry no trailing slash, because the kept path already
                    // starts with one.
                    return uploadUrl + (pathStart < 0 ? "/" : url.substring(pathStart));
                }
            });
        }
        return builder;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_upload_video);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolTitle.setText("发布视频");
        // Extras may be missing. A null path is caught when publishing, and a null musicName or
        // albumId is sent as an empty string.
        videoPath = getIntent().getStringExtra("selectItem");
        musicName = getIntent().getStringExtra("musicName");
        albumId = getIntent().getStringExtra("album_id");
        if (!TextUtils.isEmpty(musicName)) {
            videoTitle.setText(musicName);
        }
        // createVideoThumbnail returns null for a file it cannot read, and then the layout's
        // default image stays.
        Bitmap thumb = videoPath == null ? null : ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            videoThumb.setImageBitmap(thumb);
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.upload_btn:
                if (uploading) {
                    // A tap during an upload does nothing, not even a toast.
                    return;
                }
                if (TextUtils.isEmpty(videoTitle.getText().toString().trim())) {
                    StringUtil.showToast(this, "请输入视频标题");
                } else if (videoPath == null || !new File(videoPath).exists()) {
                    StringUtil.showToast(this, "视频文件不存在");
                } else {
                    getToken();
                }
                break;
        }
    }

    private void setUploading(boolean state) {
        uploading = state;
        // Progress views show only while a chain runs, and the button text signals that taps are
        // blocked.
        uploadProgress.setVisibility(state ? View.VISIBLE : View.GONE);
        uploadPercent.setVisibility(state ? View.VISIBLE : View.GONE);
        uploadBtn.setText(state ? "上传中..." : "发布");
    }

    private void getToken() {
        // Raised before the request starts, so even a fast second tap is already rejected.
        setUploading(true);
        OkHttpUtils.get().url(GlobalContanst.VIDEO_UPLOAD_TOKEN)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                setUploading(false);
                StringUtil.showToast(UploadVideoActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(String response) {
                String token = null;
                try {
                    // optString with a null fallback gives null when the key is missing. Malformed
                    // JSON throws and also leaves token null, so both cases reach the failure
                    // branch.
                    token = new JSONObject(response).optString("token", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(token)) {
                    setUploading(false);
                    StringUtil.showToast(UploadVideoActivity.this, "获取上传凭证失败");
                } else {
                    uploadFile(token);
                }
            }
        });
    }

    private void uploadFile(String token) {
        if (uploadManager == null) {
            uploadManager = new UploadManager(uploadConfig().build());
        }
        // The key argument is null, so the stored name is chosen on the upload side. It is read
        // back from the response body below.
        uploadManager.put(new File(videoPath), null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Needs both a success status and a JSON body, because the key to save comes from
                // that body.
                if (info.isOK() && res != null) {
                    saveVideo(res.optString("key"));
                } else {
                    setUploading(false);
                    // The toast shows the HTTP status code and the error text carried by
                    // ResponseInfo.
                    StringUtil.showToast(UploadVideoActivity.this, "上传失败" + info.statusCode + "-" + info.error);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // percent is a fraction from 0 to 1. Example: 0.426 becomes 42 after truncation
                // and shows as "42%".
                int pen = (int) (percent * 100);
                uploadProgress.setProgress(pen);
                uploadPercent.setText(pen + "%");
            }
        }, null));
    }

    /** Records the uploaded file as the user's video on the app's server. */
    private void saveVideo(String key) {
        // Sent as form parameters. Missing extras become empty strings, so every field is always
        // present.
        OkHttpUtils.post().url(GlobalContanst.VIDEO_UPLOAD)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .addParams("key", key)
                .addParams("title", videoTitle.getText().toString().trim())
                .addParams("music_name", musicName == null ? "" : musicName)
                .addParams("album_id", albumId == null ? "" : albumId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                setUploading(false);
                StringUtil.showToast(UploadVideoActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(String response) {
                // Cleared on any response, success or not, so the user can tap publish again.
                setUploading(false);
                UploadVideoData data = null;
                try {
                    data = gson.fromJson(response, UploadVideoData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // errno is compared as the string "0". Any other value, or a body that failed to
                // parse, counts as failure.
                if (data != null && "0".equals(data.getErrno())) {
                    StringUtil.showToast(UploadVideoActivity.this, TextUtils.isEmpty(data.getMsg()) ? "发布成功" : data.getMsg());
                    // The result is set before finish so the caller receives it when this screen
                    // closes.
                    setResult(101);
                    finish();
                } else {
                    StringUtil.showToast(UploadVideoActivity.this, data == null ? "发布失败" : data.getMsg());
                }
            }
        });
    }
}
