/*
 * Downloads and decodes one image per call on a new thread, not a pool. The connect and read
 * timeouts are 10 s each. A failed connection, a bad status or undecodable data all end in
 * onFailure. Both callbacks run on that worker thread, so any view update must be posted to the
 * main thread. Exactly one callback fires per call.
 */
package cn.valvorix.ad.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /**
     * 在后台线程下载图片，回调也在后台线程。
     */
    public static void getBitmap(final String url, final BitmapCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    try {
                        // Returns null when the bytes cannot be decoded, which is reported as
                        // onFailure rather than an exception.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closed in finally, so the stream is released even when decoding throws.
                        in.close();
                    }
                } catch (Exception e) {
                    Logger.e(e, "getBitmap error: " + e.getMessage());
                }
                if (bitmap != null) {
                    callback.onSuccess(bitmap);
                } else {
                    callback.onFailure();
                }
            }
        }).start();
    }
}
