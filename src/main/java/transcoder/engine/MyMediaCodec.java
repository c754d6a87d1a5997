/*
 * Wraps a MediaCodec and remembers its configure arguments so that reset can tear the codec down
 * and build a decoder again. The rebuilt decoder keeps the same surface, crypto and flags but uses
 * whatever format setmFormat last stored. The wrapper also counts buffers the caller holds: each
 * successful dequeue increments a counter, and the matching queue or release decrements it. The
 * end-of-stream flags are plain public fields that callers set, and only reset clears them.
 */
package transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MyMediaCodec {
    private MediaCodec mediaCodec;
    private String mineType;
    public boolean isInPutEOS = false;
    public boolean isOutPutEOS = false;
    public MediaFormat mFormat;
    public String name = "";
    private Surface mSurface;
    private MediaCrypto mCrypto;
    private int mflags;
    /**
     * Counts buffers dequeued but not yet handed back; a negative dequeue result, such as a
     * timeout or a status code, is not counted.
     */
    public int dequeuedInPutBufferNum = 0;
    public int dequeuedOutPutBufferNum = 0;

    public void setmFormat(MediaFormat format) {
        mFormat = format;
    }

    /**
     * An IOException from codec creation is printed and rethrown as IllegalStateException, so
     * callers need no checked handling.
     */
    public static MyMediaCodec createEncoderByType(String type) {
        MyMediaCodec codec = new MyMediaCodec();
        try {
            codec.mediaCodec = MediaCodec.createEncoderByType(type);
            codec.mineType = type;
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return codec;
    }

    public static MyMediaCodec createDecoderByType(String type) {
        MyMediaCodec codec = new MyMediaCodec();
        try {
            codec.mineType = type;
            codec.mediaCodec = MediaCodec.createDecoderByType(type);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return codec;
    }

    /**
     * Stops and releases the current codec, then creates a decoder for the MIME type in mFormat,
     * so a format set before reset can switch codecs. The end-of-stream flags are cleared, and the
     * new codec is configured with the saved surface, crypto and flags and then started.
     */
    public void reset() {
        mediaCodec.stop();
        mediaCodec.release();
        try {
            mineType = mFormat.getString(MediaFormat.KEY_MIME);
            mediaCodec = MediaCodec.createDecoderByType(mineType);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        isInPutEOS = false;
        isOutPutEOS = false;
        mediaCodec.configure(mFormat, mSurface, mCrypto, mflags);
        mediaCodec.start();
    }

    public void start() {
        mediaCodec.start();
    }

    public void release() {
        mediaCodec.release();
    }

    public void stop() {
        mediaCodec.stop();
    }

    public Surface createInputSurface() {
        return mediaCodec.createInputSurface();
    }

    public void signalEndOfInputStream() {
        mediaCodec.signalEndOfInputStream();
    }

    public int dequeueInputBuffer(long timeoutUs) {
        int bufferIndex = mediaCodec.dequeueInputBuffer(timeoutUs);
        if (bufferIndex >= 0) {
            dequeuedInPutBufferNum++;
        }
        return bufferIndex;
    }

    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        int bufferIndex = mediaCodec.dequeueOutputBuffer(info, timeoutUs);
        if (bufferIndex >= 0) {
            dequeuedOutPutBufferNum++;
        }
        return bufferIndex;
    }

    /**
     * Each queued input buffer gives back one buffer counted by dequeueInputBuffer.
     */
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        dequeuedInPutBufferNum--;
        mediaCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    /**
     * Each released output buffer gives back one buffer counted by dequeueOutputBuffer; render
     * decides whether the buffer goes to the configured surface.
     */
    public void releaseOutputBuffer(int index, boolean render) {
        dequeuedOutPutBufferNum--;
        mediaCodec.releaseOutputBuffer(index, render);
    }

    public MediaFormat getOutputFormat() {
        return mediaCodec.getOutputFormat();
    }

    /**
     * The arguments are saved so that reset can configure a new codec the same way; configure must
     * come before start.
     */
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        mFormat = format;
        mSurface = surface;
        mCrypto = crypto;
        mflags = flags;
        mediaCodec.configure(format, surface, crypto, flags);

    }

    public ByteBuffer[] getOutputBuffers() {
        return mediaCodec.getOutputBuffers();
    }

    public ByteBuffer[] getInputBuffers() {
        return mediaCodec.getInputBuffers();
    }


    /**
     * API 21 added per-index getInputBuffer; older releases index into the buffer array instead.
     */
    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= 21) {
            return mediaCodec.getInputBuffer(index);
        } else {
            return getInputBuffers()[index];
        }
    }

    /**
     * Same split as getInputBuffer: per-index access on API 21 and later, the buffer array before
     * that.
     */
    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= 21) {
            return mediaCodec.getOutputBuffer(index);
        } else {
            return getOutputBuffers()[index];
        }

    }
}
