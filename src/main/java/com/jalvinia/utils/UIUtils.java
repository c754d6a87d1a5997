/*
 * UI helpers built on the application Context: toasts, dp-to-pixel conversion, screen width,
 * dimension lookup and sampled bitmap decoding. Each helper without a Context parameter uses
 * JalviNiaApplication.getInstance(), so resources come from the app-level configuration.
 */
package com.jalvinia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.jalvinia.activity.JalviNiaApplication;

public class UIUtils {

    public static Context getContext() {
        return JalviNiaApplication.getInstance();
    }

    public static void showToast(String msg) {
        showToast(getContext(), msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; e.g. 10dp at density 1.5 gives
        // 15, and 3dp gives (int)5.0 = 5.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDimen(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    /** Decodes an image file scaled down by the given sample size. */
    public static Bitmap convertToBitmap(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes an image file scaled down to about the given size. */
    public static Bitmap convertToBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still leaves both sides at least the target;
        // e.g. 4000x3000 into 1000x500: 2000x1500 passes, 1000x750 passes, 500x375 fails, so the
        // sample is 4.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A non-positive target skips scaling and returns the sampled decode; null means the file
        // could not be decoded.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Scales to exactly width x height, so the aspect ratio changes when it differs from the
        // image's.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
