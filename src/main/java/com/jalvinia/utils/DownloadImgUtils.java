/*
 * Fetches an image over HTTP in one of two ways: one overload copies the raw response bytes into a
 * file and reports success as a boolean, while the other decodes the stream into a Bitmap scaled
 * down for a target ImageView. Both do blocking network reads on the calling thread, print and
 * swallow any exception, and close their streams in finally blocks while ignoring close failures.
 */
package com.jalvinia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {
    /**
     * @Description: 根据Url下载图片并且存储至内部存储中
     */
    public static boolean downloadImgByUrl(String urlStr, File targetFile) {

        FileOutputStream fos = null;
        InputStream is = null;

        // Starts true and is cleared only in the catch, so any exception from URL parsing,
        // connecting, reading or writing returns false; the target file is not deleted in that
        // case.
        boolean flag = true;

        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            is = conn.getInputStream();
            fos = new FileOutputStream(targetFile);

            // Copies in 512-byte chunks until read returns -1, writing only the first len bytes of
            // each chunk; for example, a 1300-byte body is written as 512, 512 and 276 bytes.
            byte[] buffer = new byte[512];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {

            // Each close has its own try, so a failure closing the input still lets the output
            // close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

        }
        return flag;
    }

    /**
     * @Description: 根据图片的URL获取缩放后的Bitmap
     * @return Bitmap
     */

    public static Bitmap downloadImgByUrl(String urlStr, ImageView img) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            bis = new BufferedInputStream(conn.getInputStream());

            // Marking with Integer.MAX_VALUE lets reset rewind to the start after the bounds pass
            // has read the header, so one HTTP response is decoded twice without a second request.
            bis.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode fills only the size fields of options
            // and returns no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bis, null, options);

            // 获得ImageView中Image的真实大小
            ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(img);

            // BitmapFactory uses inSampleSize as a reduction factor; for example, 4 decodes a
            // 2000x1600 image to about 500x400.
            int inSampleSize = ImageSizeUtil.caculateInSampleSize(options,
                    imageSize.width, imageSize.height);
            // 设置显示图片的参数
            options.inSampleSize = inSampleSize;
            // This must be cleared before the second decode, or that decode would also return only
            // bounds and no bitmap.
            options.inJustDecodeBounds = false;
            bis.reset();
            bitmap = BitmapFactory.decodeStream(bis, null, options);
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, and the finally block still closes the buffered stream.
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {

                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }
        return bitmap;
    }
}
