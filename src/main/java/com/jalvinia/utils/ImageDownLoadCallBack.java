/*
 * Receives an image download's outcome: a saved File, a Bitmap, or failure.
 */
package com.jalvinia.utils;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageDownLoadCallBack {

    void onDownLoadSuccess(File file);

    void onDownLoadSuccess(Bitmap bitmap);

    void onDownLoadFailed();
}
