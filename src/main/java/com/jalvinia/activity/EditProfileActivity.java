/*
 * Lets the user edit nickname, intro and avatar. initData fills the fields from PreUtils. The
 * avatar link opens the image picker with request 100, and onActivityResult previews the pick and
 * keeps it in picBase64. Save posts only nickname and intro with the session cookie. On code 0 it
 * writes the values back to PreUtils (the avatar only if one was picked), sends a local
 * UPDATE_MY_PROFILE broadcast so other screens reload, and finishes.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.BaseDatas;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import torrinex.GlideImageLoader;

/**
 * 编辑资料：头像、昵称、简介，保存到 /user/update_detail，成功后刷新"我的"（头像以 Base64 存在本地）
 */
public class EditProfileActivity extends BaseActivity {

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.right_tx)
    TextView save;
    @ViewInject(R.id.edit_nickname)
    EditText nickname;
    @ViewInject(R.id.edit_intro)
    EditText intro;
    @ViewInject(R.id.avatar_tx)
    TextView avatarTx;
    @ViewInject(R.id.edit_avatar)
    ImageView avatar;
    /**
     * The instance returned by ImagePicker.getInstance(), configured in initView before the picker
     * can be launched from the avatar link.
     */
    ImagePicker imagePicker;
    /**
     * Base64 of the last picked avatar; it stays null until onActivityResult succeeds. The save
     * handler stores it only when non-null, so saving without picking keeps the old stored avatar.
     */
    String picBase64;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_profile);
        ViewUtils.inject(this);

        // 图片选择工具：单选，圆形裁剪
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        // Sets the cropper's output size to 300 x 300 pixels.
        imagePicker.setOutPutX(300);
        imagePicker.setOutPutY(300);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        save.setOnClickListener(this);
        avatarTx.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolBarTitle.setText("编辑资料");
        nickname.setText(PreUtils.getString(this, "nickname", ""));
        intro.setText(PreUtils.getString(this, "intro", ""));
        // The stored avatar is decoded only when StringUtil.isNull says the key holds a value;
        // otherwise the layout's default image stays.
        if (!StringUtil.isNull(PreUtils.getString(this, "pic_source_transbase", null))) {
            avatar.setImageBitmap(StringUtil.getImage(PreUtils.getString(this, "pic_source_transbase", null)));
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.avatar_tx:
                // Request code 100 must match the check in onActivityResult, or the picked image
                // is ignored.
                startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
                break;
            case R.id.right_tx:
                // final because the async callback writes these exact trimmed values to PreUtils
                // after the server accepts them.
                final String name = nickname.getText().toString().trim();
                final String desc = intro.getText().toString().trim();
                // An empty nickname blocks the request; an empty intro is allowed and is sent as
                // an empty string.
                if (StringUtil.isNull(name)) {
                    StringUtil.showToast(this, "昵称不能为空");
                    return;
                }
                OkHttpUtils.post()
                        .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                        .addParams("nickname", name)
                        .addParams("intro", desc)
                        .url(GlobalContanst.BASE_URL + "/user/update_detail")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Exception e) {
                                StringUtil.showToast(EditProfileActivity.this, getString(R.string.network_error));
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    // A response that Gson cannot parse is caught below and only
                                    // logged, so the screen stays open with no toast.
                                    BaseDatas data = gson.fromJson(response, BaseDatas.class);
                                    StringUtil.showToast(EditProfileActivity.this, data.getMsg());
                                    // Local storage changes only on code 0; any other code just
                                    // shows the server's msg and keeps the edits on screen.
                                    if (data.code == 0) {
                                        PreUtils.setString(EditProfileActivity.this, "nickname", name);
                                        PreUtils.setString(EditProfileActivity.this, "intro", desc);
                                        if (picBase64 != null) {
                                            PreUtils.setString(EditProfileActivity.this, "pic_source_transbase", picBase64);
                                        }
                                        LocalBroadcastManager.getInstance(EditProfileActivity.this)
                                                .sendBroadcast(new Intent(GlobalContanst.UPDATE_MY_PROFILE));
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with the picker's item result code is handled; a cancelled pick leaves
        // picBase64 and the preview unchanged.
        if (requestCode == 100 && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            // 单选，只取第一张：预览，并转成 Base64（StringUtil.getImage 还原）
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            Bitmap bitMap = BitmapFactory.decodeFile(images.get(0).path);
            avatar.setImageBitmap(bitMap);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Re-encodes the decoded bitmap as JPEG at quality 90, so the stored string is JPEG
            // whatever the source format was.
            bitMap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            picBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        }
    }
}
