/*
 * Renders the activity's decor view into an ARGB_8888 bitmap at its current size and writes it as
 * a timestamped PNG under the public Pictures directory. A toast reports the result, and the
 * bitmap is recycled on every path.
 */
package com.jalvinia.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen capture: draws the activity's window into a bitmap and saves it as a PNG picture.
 */
public class ScreenUtil {

    /**
     * Saves the current screen to Pictures/jalvinia/ and tells the user where; returns the file,
     * or null when it could not be written.
     */
    public static File GetandSaveCurrentImage(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Before layout the decor view is 0x0, and createBitmap rejects zero sizes, so each side
        // is kept at least 1.
        int w = Math.max(decorView.getWidth(), 1);
        int h = Math.max(decorView.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jalvinia");
        // The result of mkdirs is not checked; if the folder can't be made, FileOutputStream
        // throws and the failure branch runs.
        dir.mkdirs();
        // Millisecond timestamps keep names apart unless two captures fall in the same
        // millisecond.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            StringUtil.showToast(activity, "截图已保存到" + file.getPath());
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            StringUtil.showToast(activity, "截图保存失败");
            return null;
        } finally {
            // Runs after the return as well; the returned File only names the file on disk, so
            // recycling the bitmap does not affect callers.
            bitmap.recycle();
        }
    }
}
