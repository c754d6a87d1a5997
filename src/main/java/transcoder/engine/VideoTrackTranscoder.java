/*
 * Decodes the video track into an OutputSurface that draws each frame with the effect layer, then
 * re-encodes the frames through the encoder's input surface and writes them to the muxer, across a
 * sequence of input files. setup must run before stepPipeline: it starts the encoder, then the
 * decoder, and stores the decoder and surface on the extractor. Each step moves data from
 * extractor to decoder to encoder to muxer. Frame times are rebased per file with
 * lastFileVideoMaxPts, shared through the extractor, and the muxer track is registered on the
 * encoder's first format change.
 */
package transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

public class VideoTrackTranscoder implements TrackTranscoder {
    /**
     * Counts encoded buffers handed to the muxer and is used only for logging.
     */
    private int frameNum = 0;
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;

    private static final String TAG = "VideoTrackTranscoder";
    private final QueuedMuxer mMuxer;
    private final float [] mPosMatrix;
    private long mWrittenPresentationTimeUs;
    /**
     * Highest decoder output time in the current file, in µs. It is reset to 0 when a file ends,
     * after being added to lastFileVideoMaxPts.
     */
    private long mDocoderOutPresentationTimeUs;//记录上一次视频的播放时间，用来计算下一次的

    private final MyMediaExtractor mExtractor;

    private final MediaFormat mOutputFormat;

    private MyMediaCodec mDecoder;
    private MyMediaCodec mEncoder;
    private MediaFormat mActualOutputFormat;

    private OutputSurface mDecoderOutputSurfaceWrapper;
    private InputSurface mEncoderInputSurfaceWrapper;
    private boolean mDecoderStarted;
    private boolean mEncoderStarted;


    private   final long mVideoDelayUs;
    private   final int outVideoRotation;//要渲染成的旋转角度

    private EffectLayer effectLayer;
    public VideoTrackTranscoder(MyMediaExtractor extractor,
                                float [] posMatrix,
                                int outVideoRotation,
                                long audioTimeDelta,
                                int trackIndex,
                                MediaFormat outputFormat, QueuedMuxer muxer,
                                EffectLayer effectLayer
    ) {
        mExtractor = extractor;
        mPosMatrix = posMatrix;
        this.outVideoRotation = outVideoRotation;
        this.effectLayer = effectLayer;
        // Only a negative audioTimeDelta is kept, as its magnitude. Zero or positive means no shift,
        // while -300,000 delays every sample by 300,000 µs.
        mVideoDelayUs = audioTimeDelta < 0 ? -audioTimeDelta :0;
        mOutputFormat = outputFormat;
        mMuxer = muxer;
    }

    @Override
    public void setup() {
        //encoder setup
        mEncoder = MyMediaCodec.createEncoderByType(mOutputFormat.getString(MediaFormat.KEY_MIME));
        // MediaCodec requires createInputSurface to follow configure and precede start. The
        // surface is made current before the decoder side is built.
        mEncoder.configure(mOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoderInputSurfaceWrapper = new InputSurface(mEncoder.createInputSurface());
        mEncoderInputSurfaceWrapper.makeCurrent();
        mEncoder.start();
        mEncoder.name = "videoEncoder";
        mEncoderStarted = true;

        //decoder setup
        MediaFormat inputFormat = mExtractor.getTrackFormat(mExtractor.mVideoTrackIndex);
        // Rotation is cleared so the decoder renders unrotated frames; the OutputSurface receives
        // the input rotation and the target rotation instead.
        if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)){
            inputFormat.setInteger(MediaFormat.KEY_ROTATION,0);
        }
        int videoWidth = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int videoHeight = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        mDecoderOutputSurfaceWrapper = new OutputSurface(effectLayer,mPosMatrix,videoWidth,videoHeight,outVideoRotation);
        mDecoderOutputSurfaceWrapper.setCurrentInputVideoRotation(mExtractor.currentInputVideoRotation);
        mDecoderOutputSurfaceWrapper.setCurrentInputVideoHeight(mExtractor.currentInputVideoHeight);
        mDecoderOutputSurfaceWrapper.setCurrentInputVideoWidth(mExtractor.currentInputVideoWidth);

        mDecoder = MyMediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        mDecoder.name = "videoDocoder";
        mDecoder.configure(inputFormat, mDecoderOutputSurfaceWrapper.getSurface(), null, 0);
        mDecoder.start();
        // The extractor keeps both the surface and the decoder; drainDecoder reads the audio and
        // video decoders back from it to decide when to open the next file.
        mExtractor.outputSurface = mDecoderOutputSurfaceWrapper;
        mDecoderStarted = true;
        mExtractor.mVideoDecoder = mDecoder;
    }

    @Override
    public MediaFormat getDeterminedFormat() {
        // Null until the encoder reports its first output format change.
        return this.mActualOutputFormat;
    }

    @Override
    public boolean stepPipeline() {
        boolean busy = false;
        int status;
        while (drainExtractor(0) != DRAIN_STATE_NONE) busy = true;
        do {
            status = drainDecoder(0);
            if (status != DRAIN_STATE_NONE) busy = true;
            // NOTE: not repeating to keep from deadlock when encoder is full.
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        while (drainEncoder(0) != DRAIN_STATE_NONE) busy = true;
        return busy;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return this.mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        // Relies on setup having created the encoder. The flag is set only when the encoder emits
        // end of stream on the last file.
        return this.mEncoder.isOutPutEOS;
    }

    @Override
    public void release() {
        // Fields are nulled after release, so a repeated call does nothing. Codecs are stopped
        // only if they were started.
        if (mDecoderOutputSurfaceWrapper != null) {
            mDecoderOutputSurfaceWrapper.release();
            mDecoderOutputSurfaceWrapper = null;
        }
        if (mEncoderInputSurfaceWrapper != null) {
            mEncoderInputSurfaceWrapper.release();
            mEncoderInputSurfaceWrapper = null;
        }
        if (mDecoder != null) {
            if (mDecoderStarted) mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        if (mEncoder != null) {
            if (mEncoderStarted) mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    private int drainExtractor(long timeoutUs) {
        if (this.mDecoder.isInPutEOS) {
            return DRAIN_STATE_NONE;
        }
        int trackIndex = mExtractor.getSampleTrackIndex();
        // A sample of another track is left for that track's transcoder, and this one waits.
        if (trackIndex >= 0 && trackIndex != mExtractor.mVideoTrackIndex) {
            return DRAIN_STATE_NONE;
        }
        // A zero timeout makes this a non-blocking poll; without a free input buffer nothing is
        // read.
        int result = mDecoder.dequeueInputBuffer(timeoutUs);
        if (result < 0) return DRAIN_STATE_NONE;
        // The time range is checked against the delayed time. With a 300,000 µs delay, a sample at
        // 9,800,000 and an end of 10,000,000, the result is 10,100,000, so input ends.
        long sampleTime = mExtractor.getSampleTime() + mVideoDelayUs;
        if (trackIndex < 0|| ( mExtractor.timeRange !=null && sampleTime >= mExtractor.timeRange.endTime)) {
            if (trackIndex < 0) {
                System.out.println("Drain Extractor no track");
            }
            mExtractor.advance();
            // The flag makes later calls return at once, so this stage queues nothing more until
            // the flag is cleared.
            this.mDecoder.isInPutEOS = true;
            mDecoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        int sampleSize = mExtractor.readSampleData(mDecoder.getInputBuffers()[result], 0);
        boolean isKeyFrame = (mExtractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        mDecoder.queueInputBuffer(result, 0, sampleSize, sampleTime, isKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
        mExtractor.advance();

        return DRAIN_STATE_CONSUMED;
    }

    private int drainDecoder(long timeoutUs) {
        if (mDecoder.isOutPutEOS) return DRAIN_STATE_NONE;

        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        int result = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            // Format and buffer changes need no action here because frames go to the surface, so
            // the caller retries at once.
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:  /* Ignore format change */
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: /* Ignore buffer change */
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            default :
                break;
        }

        // The file's last decoded time is added to the running offset. If more files follow, the
        // offset also gains one frame interval, the local clock restarts at 0, and the next file
        // opens only when both decoders have ended.
        // On the last file, the encoder is told that input is over.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mExtractor.lastFileVideoMaxPts += mDocoderOutPresentationTimeUs;
            mDecoder.isOutPutEOS = true;
            if (!mExtractor.isLastFile()){
                //存在多个文件
                mExtractor.lastFileVideoMaxPts += 1000 / 25 * 1000;
                mDocoderOutPresentationTimeUs = 0;
                if (mExtractor.mAudioDecoder.isOutPutEOS && mExtractor.mVideoDecoder.isOutPutEOS){
                    mExtractor.nextFile();
                }
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            }else {
                mEncoder.signalEndOfInputStream();
                mBufferInfo.size = 0;
            }
        }
        //当一个视频处理完毕后，pts会变小，要把它修正，要不然就是倒交替的怪现象了
        if (mBufferInfo.presentationTimeUs > mDocoderOutPresentationTimeUs) {
            mDocoderOutPresentationTimeUs = mBufferInfo.presentationTimeUs;
        } else if (mDocoderOutPresentationTimeUs > 0){
            mDocoderOutPresentationTimeUs += 1000 / 25 * 1000;
            mBufferInfo.presentationTimeUs = mDocoderOutPresentationTimeUs;
        }
        // Only buffers with data are rendered to the surface. The last file's end buffer was set
        // to size 0, so it is released without drawing.
        boolean doRender = (mBufferInfo.size > 0);
        mDecoder.releaseOutputBuffer(result, doRender);
        if (mBufferInfo.presentationTimeUs == 0){
            Log.e("videoDecoder pts",""+mBufferInfo.presentationTimeUs);
        }
        mEncoderInputSurfaceWrapper.getHeight();
        if (doRender) {
            // Local time plus the file offset, in nanoseconds. For example, 80,000 µs plus
            // 5,040,000 gives 5,120,000 µs, or 5,120,000,000 ns.
            long realPts = (mDocoderOutPresentationTimeUs + mExtractor.lastFileVideoMaxPts) * 1000;//毫微秒

            // awaitNewImage waits for the frame released above to reach the surface. Drawing,
            // stamping and swapBuffers then hand it to the encoder's input surface.
            mDecoderOutputSurfaceWrapper.awaitNewImage();
            mDecoderOutputSurfaceWrapper.drawImage(realPts);
            mEncoderInputSurfaceWrapper.setPresentationTime(realPts);
            mEncoderInputSurfaceWrapper.swapBuffers();
        }
        return DRAIN_STATE_CONSUMED;
    }

    private int drainEncoder(long timeoutUs) {
        if (mEncoder.isOutPutEOS) return DRAIN_STATE_NONE;
        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        int result = mEncoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The first format change registers the video track with the muxer; a second one
                // throws, since the track is already set.
                if (mActualOutputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                mActualOutputFormat = mEncoder.getOutputFormat();
                mMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualOutputFormat);

                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        // Encoded data is accepted only after the output format has been registered.
        if (mActualOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // The encoder ends only on the last file, where drainDecoder signalled end of input.
            // The info is cleared but keeps its flags, so the muxer still receives the end marker.
            if (mExtractor.isLastFile()){
                mEncoder.isOutPutEOS = true;
            }
            mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
        }

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // SPS or PPS, which should be passed by MediaFormat.
            mEncoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        frameNum++;
        Log.e("Video Pts :",frameNum + "|" + mBufferInfo.presentationTimeUs);

        // The buffer is written before it is released, because a released output buffer must not
        // be read.
        mMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mEncoder.getOutputBuffers()[result], mBufferInfo);
        mWrittenPresentationTimeUs = mBufferInfo.presentationTimeUs;
        mEncoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }
}
