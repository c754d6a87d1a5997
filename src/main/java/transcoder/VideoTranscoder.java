/*
 * Single shared entry point that runs a video transcode on a new background thread. For each
 * request it builds a MediaTranscoderEngine, forwards the engine's progress to the Listener, feeds
 * it the input URIs and has it write outPath using the preset, effect layer and audio flag. When
 * the engine returns, the outcome goes to exactly one terminal callback: an exception goes to
 * onTranscodeFailed, and a normal return goes to canceled or completed depending on the engine's
 * cancel flag. setCanceld acts on whichever engine was created last.
 */
package transcoder;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import transcoder.engine.EffectLayer;
import transcoder.engine.MediaTranscoderEngine;
import transcoder.format.MediaPreSet;

public class VideoTranscoder {

    private static final int MAXIMUM_THREAD = 1;
    private static final String TAG = "VideoTranscoder";
    /**
     * At most one worker thread, named for debugging, created on demand and ended after 60 seconds
     * idle; extra tasks wait in an unbounded queue.
     */
    private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(0, MAXIMUM_THREAD,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "VideoTranscoder-Worker");
                }
            });
    /**
     * Replaced each time a transcode thread starts, so setCanceld reaches only the newest engine
     * and does nothing before the first one exists.
     */
    public MediaTranscoderEngine engine;

    public interface Listener {

        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeFailed(Exception exception);

        void onTranscodeCanceled();

    }

    private static volatile VideoTranscoder sMediaTranscoder;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see only a fully
     * built instance.
     */
    public static VideoTranscoder getInstance() {
        if (sMediaTranscoder == null) {
            synchronized (VideoTranscoder.class) {
                if (sMediaTranscoder == null) sMediaTranscoder = new VideoTranscoder();
            }
        }
        return sMediaTranscoder;
    }

    private VideoTranscoder() {
        // Prevent instantiation.
    }

    /**
     * Returns at once; every listener callback, progress included, runs on the new thread rather
     * than the caller's.
     */
    public void transcodeVideo(Context context, final ArrayList<Uri> inPaths, final String outPath, final MediaPreSet mediaPreSet,
                               final EffectLayer effectLayer, final boolean passAudio, final Listener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    engine = new MediaTranscoderEngine();
                    engine.setProgressCallback(new MediaTranscoderEngine.ProgressCallback() {
                        @Override
                        public void onProgress(double progress) {
                            listener.onTranscodeProgress(progress);
                        }
                    });
                    engine.setDataSource(context, inPaths);
                    engine.transcodeVideo(outPath, mediaPreSet, effectLayer, passAudio);
                } catch (IOException e) {
                    error = e;
                    // Fail
                } catch (InterruptedException e) {
                    // Cancelled
                    error = e;
                    Log.i(TAG, "Cancel transcode video file.", e);
                } catch (RuntimeException e) {
                    error = e;
                    // Fatal error
                    Log.e(TAG, "Fatal error while transcoding, this might be invalid format or bug in engine or Android.", e);
                }

                // Example: a cancel that makes the engine return without throwing is reported
                // through onTranscodeCanceled, not onTranscodeCompleted.
                if (error == null) {
                    if (engine.isCancel())
                        listener.onTranscodeCanceled();
                    else listener.onTranscodeCompleted();
                } else {
                    listener.onTranscodeFailed(error);
                }
            }
        });
        thread.start();
    }

    /**
     * Passing false clears the flag again; the result depends on when the engine checks it.
     */
    public void setCanceld(boolean canceld) {
        if (engine != null) {
            engine.setCancel(canceld);
        }
    }

}
