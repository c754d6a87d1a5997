/*
 * Makes small thumbnails of local videos or images off the main thread and keeps them in a memory
 * cache keyed by path. A cache hit is returned directly. A miss returns null and queues a decode
 * on one of two worker threads, whose result reaches the callback on the main looper.
 */
package torrinex;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of videos on the phone: a cached one at once, else null and the thumbnail later
 * through the callback (on the main thread).
 */
public class NativeImageLoader {

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private static final NativeImageLoader INSTANCE = new NativeImageLoader();
    /**
     * Capacity is an eighth of the heap limit, counted in bytes through sizeOf; a 256 MB limit
     * allows 32 MB of thumbnails.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService mPool = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static NativeImageLoader getInstance() {
        return INSTANCE;
    }

    /** isVideo: the path is a video (its frame is used) rather than an image. */
    public Bitmap loadNativeImage(final boolean isVideo, final String path, final Point size, final NativeImageCallBack callBack) {
        // Keyed by path alone, so a later request with another size gets the thumbnail made at the
        // first size.
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            return cached;
        }
        // A null or non-positive size falls back to 96 pixels per side.
        final int w = size == null || size.x <= 0 ? 96 : size.x;
        final int h = size == null || size.y <= 0 ? 96 : size.y;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = isVideo
                        ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                        : android.graphics.BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    // Scales and crops to exactly w by h and recycles the full-size bitmap; only
                    // successful results are cached.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    mCache.put(path, bitmap);
                }
                final Bitmap result = bitmap;
                // Always posted, with null when decoding failed, so callBack must be non-null.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageLoader(result, path);
                    }
                });
            }
        });
        return null;
    }
}
