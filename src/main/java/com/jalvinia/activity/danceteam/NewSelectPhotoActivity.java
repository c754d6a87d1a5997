/*
 * Lets the user pick up to nine images into a four-column grid, uploads each one to Qiniu cloud
 * storage, then posts the returned storage keys with an optional remark to the team-photo save
 * endpoint. mPhotos backs the grid, and its last entry is a non-image add tile whenever fewer than
 * nine images are chosen. checkSize restores that rule after every add or delete. Pressing send
 * disables the button, then runs getToken and uploadImage for each image, and calls uploadToServer
 * once the collected key count matches the image count. The send button's clickable flag doubles
 * as the failure signal these callbacks share, and a successful save returns result code 200.
 */
package com.jalvinia.activity.danceteam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.activity.danceteam.adapter.SelectPhotoAdapter;
import com.jalvinia.bean.SelectPhoto;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.jalvinia.activity.UploadVideoActivity;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import torrinex.GlideImageLoader;

public class NewSelectPhotoActivity extends NewBaseActivity implements View.OnClickListener, SelectPhotoAdapter.PhotoCallBack {

    private ImageButton mBackIcon;
    private Button mSend;
    private RecyclerView mRecyclerView;
    private EditText mContent;
    /**
     * Grid model shared with SelectPhotoAdapter. An entry with isImg false is the add tile, and
     * addPhotos and checkSize keep it in the last slot.
     */
    private List<SelectPhoto> mPhotos;
    private SelectPhotoAdapter adapter;
    private ImagePicker imagePicker;
    private UploadManager uploadManager;
    /**
     * Storage keys from the successful uploads of the current send, appended in completion order
     * and cleared at each send.
     */
    private List<String> uploadString;
    /**
     * Null whenever no dialog is open, because showProgressDialog only builds a dialog when this
     * is null.
     */
    private ProgressDialog progressDialog;

    /**
     * Adapter callback. The limit is nine minus the images already chosen: 3 images plus the tile
     * give a size of 4 and a limit of 9 - (4 - 1) = 6. Nothing happens when the last entry is an
     * image, meaning the grid has no add tile.
     */
    @Override
    public void addPhoto() {
        SelectPhoto photo = mPhotos.get(mPhotos.size() - 1);
        if (!photo.isImg()) {
            imagePicker.setSelectLimit(9 - (mPhotos.size() - 1));
            addImage();
        }
    }

    @Override
    public void deletePhoto(int position) {
        mPhotos.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds every row after the removed one so those rows are bound again with their new
        // positions.
        adapter.notifyItemRangeChanged(position, mPhotos.size() - position);
        // Deleting from a full grid of nine images leaves eight with no tile, so checkSize appends
        // the add tile again.
        checkSize();
    }


    /**
     * Order matters: initView finds the views that the listener and data setup use, and
     * initListener configures the picker before any add request can reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_select_photo);
        initView();
        initListener();
        initData();
    }

    private void initData() {
        //实例化七牛
        Configuration config = UploadVideoActivity.uploadConfig().build();
        uploadManager = new UploadManager(config);
        uploadString = new ArrayList<>();

        // The list starts with only the add tile, so a size of 1 means no image is chosen yet.
        mPhotos = new ArrayList<>();
        SelectPhoto photo = new SelectPhoto();
        photo.setImg(false);
        mPhotos.add(photo);
        GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        adapter = new SelectPhotoAdapter(this, this, mPhotos);
        mRecyclerView.setAdapter(adapter);
        // The listener returns false, so it hides the keyboard without consuming the touch, and
        // the grid still gets its taps and scrolls.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                StringUtil.HideKeyboard(mContent);
                return false;
            }
        });
    }

    private void initListener() {
        mBackIcon.setOnClickListener(this);
        mSend.setOnClickListener(this);

        //实例化图片选择框
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //裁剪功能取消
        imagePicker.setSelectLimit(9);    //最多选择9张
    }


    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.drag_gridview);
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mSend = (Button) findViewById(R.id.send);
        mContent = (EditText) findViewById(R.id.content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;

            case R.id.send:
                // Disabled first so repeat taps cannot start a second batch. The token and upload
                // failure branches set it clickable again.
                mSend.setClickable(false);
                // A size of 1 is the add tile alone, so there is nothing to upload.
                if (mPhotos.size() <= 1) {
                    showToast("请选择上传图片");
                    mSend.setClickable(true);
                    return;
                }
                uploadString.clear();
                // Each image starts its own token request independently and the tile is skipped.
                // The index travels along but is only logged.
                for (int i = 0; i < mPhotos.size(); i++) {
                    SelectPhoto photo = mPhotos.get(i);
                    if (photo.isImg())
                        getToken(photo.getPath(), i);
                }
                break;
        }
    }

    // 拍照功能 相册
    private void addImage() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        // Request code 100 is matched again in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS is the picker's code for a returned selection, and request code 100
        // ties it to the pick started by addImage.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                addPhotos(images);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == 101) {
            // A result of 101 from a launched screen is handed on to this screen's caller, and
            // this screen closes.
            setResult(101);
            finish();
        }
    }

    /**
     * New photos go just before the add tile, keeping it last. Empty paths are skipped.
     */
    private void addPhotos(ArrayList<ImageItem> images) {
        for (int i = 0; i < images.size(); i++) {
            ImageItem imageItem = images.get(i);
            String path = imageItem.path;
            if (!TextUtils.isEmpty(path)) {
                SelectPhoto photo = new SelectPhoto(path, true);
                // Inserting at size - 1 each time keeps the picker's order. With the tile at 0 and
                // picks A and B, A lands at 0, then B at 1, and the tile moves to 2.
                mPhotos.add(mPhotos.size() - 1, photo);
            }
        }
        adapter.notifyDataSetChanged();
        // When the picks fill all nine slots, the list holds ten entries here, and checkSize drops
        // the trailing tile.
        checkSize();
    }

    // 获取 已经添加图片的个数
    private int getPhotosSize() {
        // Counts images only: the list size, less one when the last entry is the add tile. Four
        // images plus the tile give 4.
        int size;
        SelectPhoto photo = mPhotos.get(mPhotos.size() - 1);
        if (photo.isImg()) {
            size = mPhotos.size();
        } else {
            size = mPhotos.size() - 1;
        }
        return size;
    }

    // 检测 图片是否超过指定图片个数
    private void checkSize() {
        // Reached when nine images sit before the tile. The last entry removed here is that tile,
        // leaving exactly nine images.
        if (mPhotos.size() > 9) {
            int position = mPhotos.size() - 1;
            mPhotos.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, (mPhotos.size() - 1) - position);
        } else if (mPhotos.size() < 9) {
            SelectPhoto photo = mPhotos.get(mPhotos.size() - 1);
            if (photo.isImg()) {
                photo = new SelectPhoto();
                photo.setImg(false);
                mPhotos.add(photo);
                adapter.notifyItemInserted(mPhotos.size() - 1);
            }
        }
    }


    // 获取七牛TOKEN
    public void getToken(final String url, final int i) {
        // Each image fetches its own token. The cookie header carries the stored _uauth value and
        // the device string, each empty when unset.
        String uploadUrl = GlobalContanst.UPLOAD_IMAGE_URL + "upload_token_img.php";
        OkHttpUtils.get().url(uploadUrl)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(NewSelectPhotoActivity.this, "_uauth", "") + ";" + PreUtils.getString(NewSelectPhotoActivity.this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        showToast("网络连接较差");
                        hideProgressDialog();
                        // Making send clickable again also makes uploadImage drop any other image
                        // of this batch whose token arrives later.
                        mSend.setClickable(true);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String data = json.getString("token");
                            LogUtil.e("上传：token");
                            // The index is passed on only so uploadImage can log it.
                            uploadImage(url, data, i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            mSend.setClickable(true);
                        }
                    }
                });

    }

    // 七牛上传 图片
    private void uploadImage(String url, String token, int i) {
        // Send is clickable again once another photo of this send has failed; this one is dropped.
        if (mSend.isClickable()) {
            return;
        }
        // Effectively shown once per batch, since showProgressDialog does nothing while a dialog
        // is already open.
        showProgressDialog("正在上传...", true);

        LogUtil.e("上传:url：" + url + "-i：" + i);
        // An empty token stops this image and sets send clickable again, which also drops the rest
        // of the batch.
        if (!TextUtils.isEmpty(token)) {
            final File file = new File(url);
            if (!file.exists()) {
                showToast("未知错误");
                hideProgressDialog();
                mSend.setClickable(true);
            } else {
                //上传图片
                uploadManager.put(file, null, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info,
                                                 JSONObject res) {
                                //res包含hash、key等信息，具体字段取决于上传策略的设置
                                if (info.statusCode == 200) {
                                    // 上传成功
                                    if (info.isOK()) {
                                        try {
                                            String portrait = res.getString("key");
                                            uploadString.add(portrait);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The server save runs only when the collected keys equal the
                                    // number of images in the grid. Three images need three
                                    // successful completions, and the keys are joined in the order
                                    // they completed.
                                    if (uploadString.size() == getPhotosSize()) {
                                        uploadToServer(StringUtil.listToString(uploadString));
                                    }
                                } else {
                                    LogUtil.e("上传失败，错误码：" + info.statusCode + ":" + info.error);
                                    showToast("上传失败");
                                    hideProgressDialog();
                                    mSend.setClickable(true);
                                }
                            }
                        }, new UploadOptions(null, null, false,
                                new UpProgressHandler() {
                                    public void progress(String key, double percent) {
                                        if (((int) (100 * percent)) == 1000) {
                                            hideProgressDialog();
                                        }
                                    }
                                }, new UpCancellationSignal() {
                            // Never requests cancellation of the upload.
                            public boolean isCancelled() {
                                return false;
                            }
                        }));
            }
        } else {
            hideProgressDialog();
            mSend.setClickable(true);
        }
    }

    // 提交 图片
    public void uploadToServer(String urlString) {
        // Posts the joined storage keys and the trimmed remark. On code 0 it returns 200 to the
        // caller, sends the UPLOAD_PHOTO_SUCCESS local broadcast and closes. Any other code only
        // shows the server's msg.
        showProgressDialog("正在上传...", true);
        OkHttpUtils.post().url(GlobalContanst.NEW_TEAM_PHOTO_SAVE_PHOTO)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(NewSelectPhotoActivity.this, "_uauth", "") + ";" + PreUtils.getString(NewSelectPhotoActivity.this, "device", ""))
                .addParams("photos_url", urlString)
                .addParams("remark", mContent.getText().toString().trim())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showToast("上传出错-" + e);
                        hideProgressDialog();
                        // Closing here sets no result code, so the calling album screen, which
                        // refreshes only on 200, does not reload.
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("上传相册:" + response);
                        hideProgressDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("code") == 0) {
                                setResult(200);
                                Intent intent = new Intent("UPLOAD_PHOTO_SUCCESS");
                                LocalBroadcastManager.getInstance(NewSelectPhotoActivity.this).sendBroadcast(intent);
                                finish();
                            } else {
                                showToast(object.getString("msg").toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    // 上传图片时的加载框
    private void showProgressDialog(String msg, boolean isShow) {
        // Builds and shows a dialog only when none exists, so msg and isShow are ignored while one
        // is open. Neither the back key nor an outside touch dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            if (isShow)
                progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Dismisses the dialog and clears the field so the next showProgressDialog builds a new
        // one. With no dialog open it does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }


}
