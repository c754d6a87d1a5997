/*
 * Runs two pipelines into one QueuedMuxer. Camera preview buffers are remapped and blended with an
 * overlay on a HandlerThread, then fed to an H.264 encoder, while a separate thread decodes the
 * music file and re-encodes it to AAC no faster than the recording clock. Both pipelines share the
 * clock built from mStartNs, mPausedNs and mPauseAtNs, and they are gated by the volatile
 * mCapturing and mStopped flags. Calls must follow this order: initVideo, setVideoSize and
 * setupVideoEncoderSurface, initThreads, setCamera, then prepare; after that, start and pause may
 * alternate until stop, followed by release.
 */
package sdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import sdk.Size;
import sdk.ui.IPreviewTexture;
import transcoder.engine.QueuedMuxer;

/**
 * Records the camera to an MP4 while the music plays: each preview frame (NV21) is cut to the
 * video size (cover), mirrored and repeated for 分身, the background and lyric overlaid, and
 * encoded to H.264; the music is decoded and encoded to AAC in step with the recording clock.
 */
public class MediaEngine {
    private static final String TAG = "MediaEngine";
    private static final String AUDIO_MIME = "audio/mp4a-latm";

    public interface toggerCallback {
        void toggle(boolean flag);

        void endOfPlay();
    }

    /** Posted when the preview's texture is ready for the camera. */
    public static class CameraEvent {
        public SurfaceTexture mTexture;
    }

    private final Context mContext;
    private boolean mRecordMic;
    private toggerCallback mCallback;
    private HandlerThread mDrawThread;
    private Handler mDrawHandler;
    /**
     * Number of side-by-side copies of the camera picture; setAvator keeps it at least 1.
     */
    private int mAvator = 1;
    private ImageView mBorderView;
    private TextView mLyricView;
    private boolean mMirrored;
    private Camera mCamera;
    private Size mVideoSize;
    private IPreviewTexture mPreviewTexture;

    private MediaPlayer mPlayer;
    private String mMusicPath;
    private MediaMuxer mMuxer;
    private QueuedMuxer mQueuedMuxer;
    private MediaCodec mVideoEncoder;
    private Thread mAudioThread;
    /**
     * Read on the draw and audio threads: mCapturing gates frame encoding, and mStopped ends both
     * pipelines. mStopped starts true, so start() does nothing before prepare().
     */
    private volatile boolean mCapturing;
    private volatile boolean mStopped = true;
    /**
     * Recording clock in nanoseconds: the start time (0 until the first start), the total paused
     * span, and the start of the current pause (0 while running).
     */
    private long mStartNs;
    private long mPausedNs;
    private long mPauseAtNs;

    // Frame mapping, rebuilt when the camera size, parts, mirror or stretch change.
    private int[] mMapY;
    /**
     * One NV21 chroma offset per 2×2 output block, taken from the same source points as the luma
     * map; mMapKey is the key both maps were built for.
     */
    private int[] mMapUV;
    private String mMapKey;
    /**
     * Overlay luma and alpha for each output pixel, rebuilt only when mOverlayKey changes.
     */
    private byte[] mOverlayY;
    private byte[] mOverlayA;
    private String mOverlayKey;
    /**
     * Timestamp of the last queued frame in µs; while it is 0, stop sends no end of stream.
     */
    private long mVideoPts;

    public MediaEngine(Context context) {
        mContext = context;
    }

    public void setmRecordMic(boolean recordMic) {
        mRecordMic = recordMic;
    }

    public void setCallback(toggerCallback callback) {
        mCallback = callback;
    }

    public void initSurfaceDrawnThread() {
        mDrawThread = new HandlerThread("surfaceDrawn");
        mDrawThread.start();
        mDrawHandler = new Handler(mDrawThread.getLooper());
    }

    public void setAvator(int avator) {
        mAvator = Math.max(1, avator);
    }

    public void setBorderView(ImageView borderView) {
        mBorderView = borderView;
    }

    public void setLyricView(TextView lyricView) {
        mLyricView = lyricView;
    }

    public void setMirrored(boolean mirrored) {
        mMirrored = mirrored;
    }

    /**
     * Synchronized with stop. The old camera's buffer callback is cleared so it stops posting
     * frames, and a new camera is hooked at once if the encoder already exists.
     */
    public synchronized void setCamera(Camera camera) {
        if (mCamera != null && mCamera != camera) {
            mCamera.setPreviewCallbackWithBuffer(null);
        }
        mCamera = camera;
        if (camera != null && mVideoEncoder != null) {
            hookFrames();
        }
    }

    public void setVideoSize(Size size) {
        mVideoSize = size;
    }

    public void initThreads() {
        if (mDrawThread == null) {
            initSurfaceDrawnThread();
        }
    }

    public void setPreviewTexture(IPreviewTexture previewTexture) {
        mPreviewTexture = previewTexture;
    }

    /** Prepares the music: it plays while recording, and its audio goes into the file. */
    public boolean initAudio(String music) {
        // A missing file or a failed prepare returns false and leaves mMusicPath null, so start
        // launches no audio thread.
        if (music == null || !new File(music).exists()) {
            return false;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(music);
            // Completion only informs the callback; recording continues.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mCallback != null) {
                        mCallback.endOfPlay();
                    }
                }
            });
            mPlayer.prepare();
            mMusicPath = music;
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "music", e);
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            return false;
        }
    }

    public void initVideo(String path, String mime) throws IOException {
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The listener is empty, so no action is taken when the output format is settled.
        mQueuedMuxer = new QueuedMuxer(mMuxer, new QueuedMuxer.Listener() {
            @Override
            public void onDetermineOutputFormat() {
            }
        });
        mVideoEncoder = MediaCodec.createEncoderByType(mime);
    }

    /** Configures the encoder for NV12 frames of the video size. */
    public void setupVideoEncoderSurface() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mVideoSize.w, mVideoSize.h);
        // Semi-planar 4:2:0 input, which is what encodeFrame writes: the Y plane followed by
        // interleaved U,V pairs.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000 * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        // For 720×1280, the max input size is 720×1280×3/2 = 1,382,400 bytes, one frame; the
        // format also sets 2 Mbit/s, 25 fps and a key frame every 5 s.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mVideoSize.w * mVideoSize.h * 3 / 2);
        mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Needs setupVideoEncoderSurface and setCamera first; clears mStopped so that start() may run.
     */
    public void prepare() {
        mVideoEncoder.start();
        mStopped = false;
        hookFrames();
    }

    private void hookFrames() {
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // An NV21 frame is width×height luma plus half that in chroma, e.g. 1280×720 gives
        // 1,382,400 bytes. Two buffers let the camera fill one while the draw thread works on the
        // other.
        int bytes = size.width * size.height * 3 / 2;
        mCamera.addCallbackBuffer(new byte[bytes]);
        mCamera.addCallbackBuffer(new byte[bytes]);
        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                // The camera callback only hands the frame off; encoding happens on the draw
                // thread, in arrival order.
                final Camera.Size s = camera.getParameters().getPreviewSize();
                mDrawHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCapturing) {
                            encodeFrame(data, s.width, s.height);
                        }
                        // Returns the buffer in every case, paused included; without it the camera
                        // runs out after two frames and stops calling back.
                        camera.addCallbackBuffer(data);
                    }
                });
            }
        });
    }

    /** Starts or resumes recording and the music. */
    public void start() {
        // Does nothing before prepare or after stop.
        if (mStopped) {
            return;
        }
        // The first start fixes the clock origin and launches the audio thread; later starts add
        // the pause that just ended to mPausedNs.
        if (mStartNs == 0) {
            mStartNs = System.nanoTime();
            if (mMusicPath != null) {
                mAudioThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        encodeAudio();
                    }
                }, "engineAudio");
                mAudioThread.start();
            }
        } else if (mPauseAtNs != 0) {
            mPausedNs += System.nanoTime() - mPauseAtNs;
            mPauseAtNs = 0;
        }
        mCapturing = true;
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (!mCapturing) {
            return;
        }
        // Frames still arriving are dropped by the mCapturing check, and the clock freezes at
        // mPauseAtNs.
        mCapturing = false;
        mPauseAtNs = System.nanoTime();
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /** Recording clock in µs (pauses excluded). */
    private long clockUs() {
        // Frozen during a pause. Example: started at 0 s, paused from 5 to 8 s, read at 10 s gives
        // (10 − 0 − 3) s = 7,000,000 µs.
        long now = mPauseAtNs != 0 ? mPauseAtNs : System.nanoTime();
        return (now - mStartNs - mPausedNs) / 1000;
    }

    /** Ends the recording and closes the file; later calls do nothing. */
    public synchronized void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        mCapturing = false;
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        try {
            if (mAudioThread != null) {
                // On seeing mStopped, the audio thread queues end of stream and drains; it is
                // given up to 3 s.
                mAudioThread.join(3000);
            }
            if (mDrawHandler != null) {
                final Object done = new Object();
                // The lock on done is held while posting and wait releases it, so the draw
                // thread's notify cannot come before the wait. Posting makes finishVideo run after
                // frames already queued on that thread; the wait gives up after 3 s.
                synchronized (done) {
                    mDrawHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishVideo();
                            synchronized (done) {
                                done.notifyAll();
                            }
                        }
                    });
                    done.wait(3000);
                }
            } else {
                // With no draw thread, the video is finished on the calling thread.
                finishVideo();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "stop", e);
        }
    }

    private void finishVideo() {
        try {
            // If no frame was ever encoded, no end of stream is sent and the muxer is not stopped.
            if (mVideoPts > 0) {
                int index;
                // Keeps draining output while waiting, since a full encoder frees input only as
                // its output is taken.
                while ((index = mVideoEncoder.dequeueInputBuffer(10000)) < 0) {
                    drainVideo(false);
                }
                // The timestamp is one past the last frame, so it keeps rising.
                mVideoEncoder.queueInputBuffer(index, 0, 0, mVideoPts + 1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drainVideo(true);
                mMuxer.stop();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "finish", e);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mVideoEncoder != null) {
            try {
                // stop throws if the encoder never started; release still follows.
                mVideoEncoder.stop();
            } catch (IllegalStateException ignored) {
            }
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mMuxer != null) {
            try {
                mMuxer.release();
            } catch (IllegalStateException ignored) {
            }
            mMuxer = null;
        }
    }

    public void releaseVideoSurfaceThread() {
        if (mDrawThread != null) {
            // quitSafely lets work already posted, such as finishVideo, run first.
            mDrawThread.quitSafely();
            mDrawThread = null;
        }
    }

    private void encodeFrame(byte[] nv21, int srcW, int srcH) {
        int w = mVideoSize.w;
        int h = mVideoSize.h;
        // Both tables are cached and rebuilt only when their keys change, so a steady frame costs
        // one pass over the pixels.
        buildMap(srcW, srcH, w, h);
        buildOverlay(w, h);
        int index = mVideoEncoder.dequeueInputBuffer(10000);
        if (index < 0) {
            // If no input buffer is free within 10 ms, this frame is dropped.
            return;
        }
        ByteBuffer in = mVideoEncoder.getInputBuffers()[index];
        in.clear();
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int a = mOverlayA[i] & 0xff;
            int y = nv21[mMapY[i]] & 0xff;
            // Alpha-blends overlay luma over camera luma: camera 100, overlay 200 and alpha 128
            // give (100×127 + 200×128)/255 = 150; alpha 0 keeps the camera value.
            frame[i] = (byte) (a == 0 ? y : (y * (255 - a) + (mOverlayY[i] & 0xff) * a) / 255);
        }
        for (int i = 0; i < mMapUV.length; i++) {
            int vu = mMapUV[i];
            // NV21 stores V then U, while the semi-planar input takes U then V, so each pair is
            // swapped.
            frame[w * h + i * 2] = nv21[vu + 1];
            frame[w * h + i * 2 + 1] = nv21[vu];
        }
        int size = Math.min(frame.length, in.remaining());
        in.put(frame, 0, size);
        // Keeps timestamps strictly increasing even when two frames read the same clock.
        mVideoPts = Math.max(mVideoPts + 1, clockUs());
        mVideoEncoder.queueInputBuffer(index, 0, size, mVideoPts, 0);
        // Non-blocking: takes whatever output is ready.
        drainVideo(false);
    }

    private void drainVideo(boolean toEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // At the end it waits 10 ms per try and loops until the end-of-stream buffer arrives;
            // otherwise it returns as soon as nothing is ready.
            int result = mVideoEncoder.dequeueOutputBuffer(info, toEnd ? 10000 : 0);
            if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (toEnd) {
                    continue;
                }
                return;
            } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mQueuedMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mVideoEncoder.getOutputFormat());
            } else if (result >= 0) {
                // Codec-config and empty buffers are not written as samples; the format reported
                // through INFO_OUTPUT_FORMAT_CHANGED goes to the muxer instead.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    mQueuedMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mVideoEncoder.getOutputBuffers()[result], info);
                }
                mVideoEncoder.releaseOutputBuffer(result, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Maps each output pixel to its NV21 source: cover-crop, stretch, mirror, rotate, n parts. */
    private void buildMap(int srcW, int srcH, int w, int h) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int rotation = 0;
        float stretch = 1f;
        if (mPreviewTexture != null) {
            float[] values = new float[9];
            mPreviewTexture.getPreviewTransform().getValues(values);
            // The preview transform's vertical scale also divides the vertical step; a
            // non-positive value counts as 1.
            stretch = values[Matrix.MSCALE_Y] <= 0 ? 1f : values[Matrix.MSCALE_Y];
        }
        try {
            // If reading the camera info throws, rotation stays 0.
            Camera.getCameraInfo(mMirrored ? Camera.CameraInfo.CAMERA_FACING_FRONT : 0, info);
            rotation = info.orientation;
        } catch (RuntimeException ignored) {
        }
        String key = srcW + "x" + srcH + "/" + w + "x" + h + "/" + mAvator + "/" + mMirrored + "/" + rotation + "/" + stretch;
        if (key.equals(mMapKey)) {
            return;
        }
        // uw and uh are the upright picture size, e.g. 1280×720 at rotation 90 gives 720×1280.
        boolean turned = rotation % 180 != 0;
        int uw = turned ? srcH : srcW;
        int uh = turned ? srcW : srcH;
        int partW = w / mAvator;
        // Cover scale: the larger ratio fills each part and crops the rest. Example: upright
        // 720×1280, output 720×1280 and two parts give partW 360 and scale max(0.5, 1) = 1, so
        // each part shows upright columns 180–539.
        float scale = Math.max(partW / (float) uw, h / (float) uh);
        mMapY = new int[w * h];
        mMapUV = new int[(w / 2) * (h / 2)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // lx restarts in each part, so every part repeats the same centred window.
                int lx = x % Math.max(1, partW);
                int ux = clamp((int) ((lx - partW / 2f) / scale + uw / 2f), uw);
                int uy = clamp((int) ((y - h / 2f) / (scale * stretch) + uh / 2f), uh);
                // Flips horizontally in upright space, before rotation is undone.
                if (mMirrored) {
                    ux = uw - 1 - ux;
                }
                int sx, sy;
                // Turns upright coordinates back into sensor coordinates for the camera's
                // orientation.
                switch (rotation) {
                    case 90: sx = uy; sy = srcH - 1 - ux; break;
                    case 180: sx = srcW - 1 - ux; sy = srcH - 1 - uy; break;
                    case 270: sx = srcW - 1 - uy; sy = ux; break;
                    default: sx = ux; sy = uy; break;
                }
                mMapY[y * w + x] = sy * srcW + sx;
                // Even pixels only: one chroma entry per 2×2 block, pointing at the V byte of its
                // pair in the interleaved plane after the Y plane.
                if ((x & 1) == 0 && (y & 1) == 0 && x / 2 < w / 2 && y / 2 < h / 2) {
                    mMapUV[(y / 2) * (w / 2) + x / 2] = srcW * srcH + (sy / 2) * srcW + (sx / 2) * 2;
                }
            }
        }
        mMapKey = key;
    }

    /**
     * Pins v into the range 0 to size − 1.
     */
    private static int clamp(int v, int size) {
        return v < 0 ? 0 : (v >= size ? size - 1 : v);
    }

    /** The background image and the current lyric line as luma + alpha at the video size. */
    private void buildOverlay(int w, int h) {
        Drawable border = mBorderView == null ? null : mBorderView.getDrawable();
        String lyric = mLyricView == null ? "" : String.valueOf(mLyricView.getText());
        // identityHashCode detects a new drawable object, not changes inside the same one.
        String key = System.identityHashCode(border) + "/" + lyric + "/" + w + "x" + h;
        if (key.equals(mOverlayKey)) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only a BitmapDrawable background is drawn, scaled to the whole frame.
        if (border instanceof BitmapDrawable && ((BitmapDrawable) border).getBitmap() != null) {
            canvas.drawBitmap(((BitmapDrawable) border).getBitmap(), null, new android.graphics.Rect(0, 0, w, h), null);
        }
        if (lyric.length() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // Example for a height of 1280: text of 53.3 px, centred, with its baseline 106.7 px
            // above the bottom.
            paint.setTextSize(h / 24f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(lyric, w / 2f, h - h / 12f, paint);
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        mOverlayY = new byte[w * h];
        mOverlayA = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            mOverlayA[i] = (byte) (c >>> 24);
            // Standard BT.601 studio-range luma (16–235); alpha is the top byte of the pixel.
            mOverlayY[i] = (byte) ((66 * Color.red(c) + 129 * Color.green(c) + 25 * Color.blue(c) + 128 >> 8) + 16);
        }
        mOverlayKey = key;
    }

    /** Decodes the music and encodes it to AAC, never ahead of the recording clock. */
    private void encodeAudio() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try {
            extractor.setDataSource(mMusicPath);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                // Uses the first audio track; if there is none, the IOException ends the thread
                // through the catch.
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                throw new IOException("no audio in " + mMusicPath);
            }
            extractor.selectTrack(track);
            MediaFormat inFormat = extractor.getTrackFormat(track);
            int rate = inFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = inFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inFormat, null, null, 0);
            decoder.start();
            MediaFormat outFormat = MediaFormat.createAudioFormat(AUDIO_MIME, rate, channels);
            outFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            outFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
            encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decoded = false;
            int pending = -1;
            int pendingPos = 0;
            int pendingEnd = 0;
            long pendingPts = 0;
            boolean pendingEos = false;
            while (true) {
                if (!inputDone) {
                    long sampleTime = extractor.getSampleTime();
                    // Waits in 10 ms steps while the next sample lies ahead of the recording
                    // clock, so audio encoding follows recording time and pauses with it; once
                    // stopped, it no longer waits.
                    if (sampleTime >= 0 && sampleTime > clockUs() && !mStopped) {
                        Thread.sleep(10);
                        continue;
                    }
                    int index = decoder.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        // End of file or stop sends end of stream to the decoder.
                        int size = sampleTime < 0 || mStopped ? -1 : extractor.readSampleData(decoder.getInputBuffers()[index], 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, sampleTime, 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decoded) {
                    // A decoded buffer stays pending until all of it has been copied, since one
                    // encoder input may hold less than it.
                    if (pending < 0) {
                        int out = decoder.dequeueOutputBuffer(info, 10000);
                        if (out >= 0) {
                            pending = out;
                            pendingPos = info.offset;
                            pendingEnd = info.offset + info.size;
                            pendingPts = info.presentationTimeUs;
                            pendingEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        }
                    }
                    if (pending >= 0) {
                        int index = encoder.dequeueInputBuffer(10000);
                        if (index >= 0) {
                            ByteBuffer pcm = decoder.getOutputBuffers()[pending];
                            ByteBuffer in = encoder.getInputBuffers()[index];
                            in.clear();
                            int size = Math.min(pendingEnd - pendingPos, in.capacity());
                            pcm.limit(pendingPos + size);
                            pcm.position(pendingPos);
                            in.put(pcm);
                            pendingPos += size;
                            boolean last = pendingPos >= pendingEnd;
                            encoder.queueInputBuffer(index, 0, size, pendingPts, last && pendingEos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            // Advances the timestamp by the chunk's duration as 16-bit PCM: 4096
                            // bytes, 2 channels and 44,100 Hz give 4096×1,000,000 / 176,400 =
                            // 23,219 µs.
                            pendingPts += size * 1000000L / (2L * channels * rate);
                            if (last) {
                                decoder.releaseOutputBuffer(pending, false);
                                // Only the decoder's end-of-stream buffer ends feeding.
                                decoded = pendingEos;
                                pending = -1;
                            }
                        }
                    }
                }
                int result = encoder.dequeueOutputBuffer(info, 10000);
                if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mQueuedMuxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, encoder.getOutputFormat());
                } else if (result >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        mQueuedMuxer.writeSampleData(QueuedMuxer.SampleType.AUDIO, encoder.getOutputBuffers()[result], info);
                    }
                    encoder.releaseOutputBuffer(result, false);
                    // The encoder's end of stream ends the loop; the codecs and extractor are
                    // released in finally.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            Log.e(TAG, "audio", e);
        } finally {
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
        }
    }
}
