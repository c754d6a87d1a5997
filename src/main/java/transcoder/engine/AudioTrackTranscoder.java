/*
 * Runs one audio chain per step: the extractor feeds compressed samples to the decoder, the
 * decoder's PCM is copied into encoder input buffers, and encoded frames go to the shared
 * QueuedMuxer. Every codec call uses a zero timeout, so stepPipeline never waits and only reports
 * whether anything moved. setup must run first; it also publishes the audio decoder on the
 * extractor for the video side.
 */
package transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Decodes the audio of each input file in turn and re-encodes the PCM to the output format
 * (AAC). Files are joined like the video: each file's last decoded time is added to
 * lastFileAudioMaxPts, and a positive time delta delays all audio.
 */
public class AudioTrackTranscoder implements TrackTranscoder {
    /**
     * Results of one drain call: nothing possible now, state changed so call again at once, or a
     * buffer was handled.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;

    private final MyMediaExtractor mExtractor;
    private final long mTimeDelta;
    private final int mTrackIndex;
    private final MediaFormat mOutputFormat;
    private final QueuedMuxer mMuxer;
    private MyMediaCodec mDecoder;
    private MyMediaCodec mEncoder;
    private MediaFormat mActualOutputFormat;
    private long mWrittenPresentationTimeUs;
    /**
     * Largest output timestamp of the current file; reset to 0 when a non-final file ends.
     */
    private long mDecoderOutPresentationTimeUs;
    private int mPcmBytesPerSecond;
    // A decoded buffer not yet fully handed to the encoder.
    private int mPendingIndex = -1;
    private int mPendingOffset;
    private int mPendingRemaining;
    /**
     * Timestamp for the next chunk taken from the pending buffer, advanced by each chunk's play
     * time.
     */
    private long mPendingPts;
    /**
     * The last file's decoder has ended, and the encoder still needs its end-of-stream buffer.
     */
    private boolean mPendingEOS;

    public AudioTrackTranscoder(MyMediaExtractor extractor, long audioTimeDelta, int trackIndex,
                                MediaFormat outputFormat, QueuedMuxer muxer) {
        mExtractor = extractor;
        // A negative delta is clamped to 0, so audio can be delayed but never moved earlier.
        mTimeDelta = audioTimeDelta > 0 ? audioTimeDelta : 0;
        mTrackIndex = trackIndex;
        mOutputFormat = outputFormat;
        mMuxer = muxer;
    }

    @Override
    public void setup() {
        mEncoder = MyMediaCodec.createEncoderByType(mOutputFormat.getString(MediaFormat.KEY_MIME));
        mEncoder.name = "audioEncoder";
        mEncoder.configure(mOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();

        MediaFormat inputFormat = mExtractor.getTrackFormat(mTrackIndex);
        pcmRate(inputFormat);
        mDecoder = MyMediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        mDecoder.name = "audioDecoder";
        mDecoder.configure(inputFormat, null, null, 0);
        mDecoder.start();
        // VideoTrackTranscoder reads it to open the next file once both decoders have ended.
        mExtractor.mAudioDecoder = mDecoder;
    }

    private void pcmRate(MediaFormat format) {
        int rate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
        int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
        // Bytes per second of 16-bit PCM, falling back to 44100 Hz and 2 channels when the format
        // omits them: 44100 × 2 × 2 = 176400.
        mPcmBytesPerSecond = rate * channels * 2;
    }

    @Override
    public MediaFormat getDeterminedFormat() {
        return mActualOutputFormat;
    }

    @Override
    public boolean stepPipeline() {
        // Drains run from the output end back to the input, so buffers are freed downstream before
        // new data is pushed in.
        boolean busy = false;
        int status;
        while (drainEncoder() != DRAIN_STATE_NONE) busy = true;
        do {
            status = drainDecoder();
            if (status != DRAIN_STATE_NONE) busy = true;
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        while (drainExtractor() != DRAIN_STATE_NONE) busy = true;
        return busy;
    }

    private int drainExtractor() {
        if (mDecoder.isInPutEOS) return DRAIN_STATE_NONE;
        int trackIndex = mExtractor.getSampleTrackIndex();
        // A sample from another track is left for that track's transcoder; advancing here would
        // drop it.
        if (trackIndex >= 0 && trackIndex != mExtractor.mAudioTrackIndex) return DRAIN_STATE_NONE;
        int result = mDecoder.dequeueInputBuffer(0);
        if (result < 0) return DRAIN_STATE_NONE;
        long sampleTime = mExtractor.getSampleTime();
        // When no sample is left, or a sample is at or past the range end, the decoder's input
        // ends with an empty end-of-stream buffer.
        if (trackIndex < 0 || (mExtractor.timeRange != null && sampleTime >= mExtractor.timeRange.endTime)) {
            mExtractor.advance();
            mDecoder.isInPutEOS = true;
            mDecoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        int sampleSize = mExtractor.readSampleData(mDecoder.getInputBuffers()[result], 0);
        mDecoder.queueInputBuffer(result, 0, sampleSize, sampleTime, 0);
        mExtractor.advance();
        return DRAIN_STATE_CONSUMED;
    }

    private int drainDecoder() {
        // While a decoded buffer is only partly copied, or the final end of stream is still owed,
        // no new output is dequeued.
        if (mPendingIndex >= 0 || mPendingEOS) {
            return feedEncoder() ? DRAIN_STATE_CONSUMED : DRAIN_STATE_NONE;
        }
        if (mDecoder.isOutPutEOS) return DRAIN_STATE_NONE;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int result = mDecoder.dequeueOutputBuffer(info, 0);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The decoder's actual PCM layout can differ from the track's, so the byte rate is
                // recomputed.
                pcmRate(mDecoder.getOutputFormat());
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            default:
                break;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mDecoder.releaseOutputBuffer(result, false);
            // The next file's timestamps restart near 0, so this file's largest one is added to
            // the running offset. For example, an end at 5000000 µs means the next file's sample
            // at 0 is written at 5000000 plus the delta.
            mExtractor.lastFileAudioMaxPts += mDecoderOutPresentationTimeUs;
            mDecoder.isOutPutEOS = true;
            if (!mExtractor.isLastFile()) {
                mDecoderOutPresentationTimeUs = 0;
                // Only the decoder that ends second opens the next file, so neither track loses
                // its remaining samples.
                if (mExtractor.mVideoDecoder.isOutPutEOS && mExtractor.mAudioDecoder.isOutPutEOS) {
                    mExtractor.nextFile();
                }
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            }
            // After the last file, the end of stream is passed to the encoder; if no encoder
            // buffer is free now, a later step retries it.
            mPendingEOS = true;
            feedEncoder();
            return DRAIN_STATE_CONSUMED;
        }
        if (info.presentationTimeUs > mDecoderOutPresentationTimeUs) {
            mDecoderOutPresentationTimeUs = info.presentationTimeUs;
        }
        if (info.size <= 0) {
            mDecoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_CONSUMED;
        }
        mPendingIndex = result;
        mPendingOffset = info.offset;
        mPendingRemaining = info.size;
        // Decoder time, plus the offset of earlier files, plus the delay.
        mPendingPts = info.presentationTimeUs + mExtractor.lastFileAudioMaxPts + mTimeDelta;
        feedEncoder();
        return DRAIN_STATE_CONSUMED;
    }

    /** Copies the pending PCM (or the end of stream) into free encoder input buffers. */
    private boolean feedEncoder() {
        int index = mEncoder.dequeueInputBuffer(0);
        if (index < 0) return false;
        if (mPendingIndex < 0) {
            mEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mPendingEOS = false;
            return true;
        }
        ByteBuffer in = mEncoder.getInputBuffers()[index];
        ByteBuffer out = mDecoder.getOutputBuffers()[mPendingIndex].duplicate();
        in.clear();
        // A decoded buffer larger than the encoder's input buffer is split across several calls.
        int n = Math.min(mPendingRemaining, in.remaining());
        out.limit(mPendingOffset + n);
        out.position(mPendingOffset);
        in.put(out);
        mEncoder.queueInputBuffer(index, 0, n, mPendingPts, 0);
        mPendingOffset += n;
        mPendingRemaining -= n;
        // Each chunk advances the timestamp by its play time: 4096 bytes at 176400 bytes/s add
        // 23219 µs after integer division.
        mPendingPts += n * 1000000L / Math.max(1, mPcmBytesPerSecond);
        if (mPendingRemaining == 0) {
            mDecoder.releaseOutputBuffer(mPendingIndex, false);
            mPendingIndex = -1;
        }
        return true;
    }

    private int drainEncoder() {
        if (mEncoder.isOutPutEOS) return DRAIN_STATE_NONE;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int result = mEncoder.dequeueOutputBuffer(info, 0);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The muxer's audio format is set exactly once; a second change throws.
                if (mActualOutputFormat != null) {
                    throw new RuntimeException("Audio output format changed twice.");
                }
                mActualOutputFormat = mEncoder.getOutputFormat();
                mMuxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, mActualOutputFormat);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            default:
                break;
        }
        if (mActualOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mEncoder.isOutPutEOS = true;
            // Keeps the flags but zeroes offset, size and timestamp.
            info.set(0, 0, 0, info.flags);
        }
        // Codec config data is not written as a sample; the muxer takes it from the output format.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mEncoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        mMuxer.writeSampleData(QueuedMuxer.SampleType.AUDIO, mEncoder.getOutputBuffers()[result], info);
        mWrittenPresentationTimeUs = info.presentationTimeUs;
        mEncoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        return mEncoder.isOutPutEOS;
    }

    @Override
    public void release() {
        // Each codec is nulled after release, so a second call does nothing.
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }
}
