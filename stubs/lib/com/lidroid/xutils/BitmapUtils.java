// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils: loads an image url (or local path) on a worker
// thread, with a memory cache, into an ImageView or a view's background.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows an image in a view: a cached bitmap right away, otherwise the loading image while a worker
 * reads and downsamples the file, then the result or the failed image, unless the view has asked
 * for another url since.
 */
public class BitmapUtils {

    /**
     * One static memory cache serves every instance and is sized by bytes at an eighth of the
     * maximum heap. There is no disk cache, unlike xUtils, so a new process fetches each image
     * again.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The url each view is waiting for, so that a late load does not overwrite a newer one. */
    private static final Map<View, String> WANTED = Collections.synchronizedMap(new WeakHashMap<View, String>());
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    public <T extends View> void display(final T container, final String uri) {
        WANTED.put(container, uri);
        if (uri == null || uri.length() == 0) {
            setResource(container, loadFailedImage);
            return;
        }
        Bitmap cached = MEMORY.get(uri);
        if (cached != null) {
            setBitmap(container, cached);
            return;
        }
        setResource(container, loadingImage);
        final int failedImage = loadFailedImage;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) {
                    MEMORY.put(uri, bitmap);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(WANTED.get(container))) {
                            return;
                        }
                        if (bitmap != null) {
                            setBitmap(container, bitmap);
                        } else {
                            setResource(container, failedImage);
                        }
                    }
                });
            }
        });
    }

    /** Reads and decodes the image, scaled down to about the screen size; null on any failure. */
    private Bitmap load(String uri) {
        try {
            InputStream in;
            HttpURLConnection conn = null;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() >= 300) {
                    conn.disconnect();
                    return null;
                }
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
                if (conn != null) {
                    conn.disconnect();
                }
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int max = Math.max(dm.widthPixels, dm.heightPixels);
            int sample = 1;
            while (max > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= max) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            return null;
        }
    }

    private void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static void setResource(View view, int resId) {
        if (resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
