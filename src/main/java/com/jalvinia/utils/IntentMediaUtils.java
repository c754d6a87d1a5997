/*
 * Launches system screens for camera capture, gallery picking and location settings, and offers
 * small directory and permission checks. Each launch calls startActivityForResult on the passed
 * activity with a fixed request code: 100 for the camera, 101 for the gallery, 16 for location
 * settings. The calling activity's onActivityResult must match these codes to handle the replies.
 * showOpenLocationDialog puts openPermission behind a confirm dialog, running it only when the
 * positive button is pressed.
 */
package com.jalvinia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

/**
 * Intent处理类,处理调用系统媒体及应用的相关操作
 * 任何在该类中依赖Activity的操作,最好通过传入Activity.this的方式来调用
 */

public class IntentMediaUtils {
    // 调用照相机
    public static void takePhoto(Activity context, File tempFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // With EXTRA_OUTPUT set, the camera app writes the full image into tempFile, so the caller
        // reads that file when request 100 returns.
        context.startActivityForResult(intent, 100);
    }

    // 选择系统图库图片
    public static void choosePhoto(Activity context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 调用系统图库
        context.startActivityForResult(Intent.createChooser(intent, "请选择图片"), 101);
    }


    /**
     * Returns an empty string for null or empty input; otherwise creates the directory and any
     * missing parents when it is absent, and hands back the same path.
     */
    public static String checkDirPath(String path) {
        String dir = "";
        if (TextUtils.isEmpty(path)) {
            return dir;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    public static void showOpenLocationDialog(final Activity activity) {
        MaterialDialog.Builder dialog=new MaterialDialog.Builder(activity)
                .content("不能确定你的位置。")
                .positiveText("去设置")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        openPermission(activity);
                    }
                });
        dialog.build().show();
    }

    public static void openPermission(final Activity context) {
        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivityForResult(myIntent, 16);
    }

    /**
     * 判断APP有没有该权限
     */
    public static boolean isOenLocation(Context context, String permission) {
        // checkCallingOrSelfPermission checks the caller of the current IPC, or this app when
        // outside one; any result other than PERMISSION_GRANTED yields false.
        int perm = context.checkCallingOrSelfPermission(permission);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
