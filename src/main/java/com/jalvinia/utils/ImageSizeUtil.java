/*
 * Works out the pixel size an ImageView will show an image at, and a BitmapFactory inSampleSize
 * for decoding an image down toward a requested size. getImageViewSize falls back step by step
 * until it finds a positive size. caculateInSampleSize reads outWidth and outHeight, so the
 * options must already hold the image bounds, for example from a decode with inJustDecodeBounds
 * set.
 */
package com.jalvinia.utils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The size an ImageView shows an image at, and the sample size to decode it with.
 */
public class ImageSizeUtil {

    public static class ImageSize {
        public int width;
        public int height;
    }

    /** Its laid-out size, else its layout size, else its max size, else the screen's. */
    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize size = new ImageSize();
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int width = imageView.getWidth();
        // A view not yet laid out reports 0, and lp.width may be MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2); the <= 0 checks treat all of these as unknown.
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        // getMaxWidth returns Integer.MAX_VALUE when no maximum is set, so that value also falls
        // back to the screen width.
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = metrics.widthPixels;
        }
        int height = imageView.getHeight();
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = metrics.heightPixels;
        }
        size.width = width;
        size.height = height;
        return size;
    }

    /** The larger of the width and height ratios (at least 1), rounded. */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // Scaling happens only when both requested sizes are positive and the image is larger on
        // at least one side; e.g. 4000x3000 into 1000x1000 gives round(4.0)=4 and round(3.0)=3, so
        // 4.
        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            // Math.round, not a ceiling, so a 1400-wide image asked for 1000 gives 1, and the
            // decoded bitmap can stay larger than requested.
            int widthRadio = Math.round(width * 1.0f / reqWidth);
            int heightRadio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        return inSampleSize;
    }
}
