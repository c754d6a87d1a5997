/*
 * Delays starting the MediaMuxer until both the video and the audio output formats are set,
 * because tracks can only be added before start. Until then, writeSampleData copies each sample
 * into one growing direct buffer and records its type, size, time and flags. When the second
 * format arrives, setOutputFormat adds the video track and then the audio track, starts the muxer
 * and writes the queued samples in arrival order. After that, every write goes straight to the
 * muxer.
 */
package transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds both tracks to the muxer and starts it once both formats are known; samples written
 * before that are queued and flushed in order.
 */
public class QueuedMuxer {

    public interface Listener {
        void onDetermineOutputFormat();
    }

    public enum SampleType {VIDEO, AUDIO}

    private final MediaMuxer mMuxer;
    private final Listener mListener;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private int mVideoTrackIndex;
    private int mAudioTrackIndex;
    private boolean mStarted;
    private ByteBuffer mByteBuffer;
    private final List<SampleInfo> mSampleInfoList = new ArrayList<>();

    public QueuedMuxer(MediaMuxer muxer, Listener listener) {
        mMuxer = muxer;
        mListener = listener;
    }

    public void setOutputFormat(SampleType sampleType, MediaFormat format) {
        if (sampleType == SampleType.VIDEO) {
            mVideoFormat = format;
        } else {
            mAudioFormat = format;
        }
        // Stops here until both formats are known; a repeat call for the same type only replaces
        // the stored format.
        if (mVideoFormat == null || mAudioFormat == null) {
            return;
        }
        // The listener runs before any track is added or the muxer starts.
        mListener.onDetermineOutputFormat();
        mVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
        mAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
        mMuxer.start();
        mStarted = true;
        // If nothing was queued the buffer is still null. An empty buffer lets the flip and the
        // loop below run without special cases.
        if (mByteBuffer == null) {
            mByteBuffer = ByteBuffer.allocate(0);
        }
        // The flip sets the limit to the bytes written and the position to 0, so each sample's
        // offset indexes the packed bytes.
        mByteBuffer.flip();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int offset = 0;
        for (SampleInfo sampleInfo : mSampleInfoList) {
            // Samples were packed back to back, so each offset is the sum of the earlier sizes.
            // For example, sizes 100 and 40 give offsets 0 and 100.
            bufferInfo.set(offset, sampleInfo.size, sampleInfo.presentationTimeUs, sampleInfo.flags);
            mMuxer.writeSampleData(trackIndexFor(sampleInfo.sampleType), mByteBuffer, bufferInfo);
            offset += sampleInfo.size;
        }
        mSampleInfoList.clear();
        // The buffer is dropped because later writes bypass the queue.
        mByteBuffer = null;
    }

    public void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (mStarted) {
            mMuxer.writeSampleData(trackIndexFor(sampleType), byteBuf, bufferInfo);
            return;
        }
        // Narrows byteBuf to this sample's bytes, so put copies exactly bufferInfo.size bytes. The
        // caller's position and limit are left changed.
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        byteBuf.position(bufferInfo.offset);
        if (mByteBuffer == null) {
            mByteBuffer = ByteBuffer.allocateDirect(64 * 1024).order(ByteOrder.nativeOrder());
        }
        if (mByteBuffer.remaining() < bufferInfo.size) {
            // Growth doubles the sum of the capacity and the sample size. For example, a
            // 65536-byte buffer meeting a 70000-byte sample becomes 271072 bytes, which always
            // leaves room for the sample.
            ByteBuffer bigger = ByteBuffer.allocateDirect((mByteBuffer.capacity() + bufferInfo.size) * 2).order(ByteOrder.nativeOrder());
            // Flipping first copies only the bytes written; bigger's position then ends just after
            // them.
            mByteBuffer.flip();
            bigger.put(mByteBuffer);
            mByteBuffer = bigger;
        }
        mByteBuffer.put(byteBuf);
        // Only metadata is kept per sample, and the offsets are rebuilt when the queue is flushed.
        mSampleInfoList.add(new SampleInfo(sampleType, bufferInfo.size, bufferInfo));
    }

    private int trackIndexFor(SampleType sampleType) {
        return sampleType == SampleType.VIDEO ? mVideoTrackIndex : mAudioTrackIndex;
    }

    private static class SampleInfo {
        private final SampleType sampleType;
        private final int size;
        private final long presentationTimeUs;
        private final int flags;

        private SampleInfo(SampleType sampleType, int size, MediaCodec.BufferInfo bufferInfo) {
            this.sampleType = sampleType;
            this.size = size;
            presentationTimeUs = bufferInfo.presentationTimeUs;
            flags = bufferInfo.flags;
        }
    }
}
