/*
 * Copies one track's compressed samples from the extractor to the muxer without decoding, joining
 * a sequence of input files into one timeline. The constructor registers the input track's format
 * with the muxer and allocates the read buffer, so setup has nothing to do. Each stepPipeline call
 * moves at most one sample. Audio and video instances share the extractor's end flags and time
 * offsets. The next file opens only after both tracks end, and the last file or the time range end
 * produces an end-of-stream marker.
 */
package transcoder.engine;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import transcoder.format.MediaPreSet;

public class PassThroughTrackTranscoder implements TrackTranscoder {
    private final MyMediaExtractor mExtractor;
    private final QueuedMuxer mMuxer;
    private final QueuedMuxer.SampleType mSampleType;
    private final MediaPreSet mMediaPreSet;//存储视频的相关信息
    private final int mTrackIndex;
    private MediaFormat mActualOutputFormat;

    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer mBuffer;
    private int mBufferSize;

    private boolean mIsEOS;

    /**
     * Time of the last written sample. Later samples below it are dropped, and it becomes the next
     * file's offset when this track runs out.
     */
    private long mWrittenPresentationTimeUs;


    public PassThroughTrackTranscoder(MyMediaExtractor extractor, int trackIndex,
                                      MediaPreSet mediaPreSet,
                                      QueuedMuxer muxer, QueuedMuxer.SampleType sampleType) {
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        mMuxer = muxer;
        mSampleType = sampleType;
        mMediaPreSet = mediaPreSet;

        mActualOutputFormat = mExtractor.getTrackFormat(mTrackIndex);
        mMuxer.setOutputFormat(mSampleType, mActualOutputFormat);

        // Ten times the largest sample the track declares; every read starts at position 0 after
        // clear, so one sample at a time must fit.
        mBufferSize = mActualOutputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) * 10;
        mBuffer = ByteBuffer.allocateDirect(mBufferSize).order(ByteOrder.nativeOrder());
    }

    @Override
    public void setup() {

    }


    @Override
    public MediaFormat getDeterminedFormat() {
        return mActualOutputFormat;
    }

    @Override
    @SuppressLint("Assert")
    public boolean stepPipeline() {
        boolean busy = false;
        if (mIsEOS) {
            return busy;
        }
        int trackIndex = mExtractor.getSampleTrackIndex();
        if (trackIndex < 0){
            //文件队列是否播放完成
            if (this.mSampleType == QueuedMuxer.SampleType.VIDEO){
                mExtractor.isVideoEnd = true;
                // The offset is assigned, not added, so the next file's times continue from this
                // track's last written time.
                mExtractor.lastFileVideoMaxPts = mWrittenPresentationTimeUs;
            }else {
                mExtractor.isAudioEnd = true;
                mExtractor.lastFileAudioMaxPts = mWrittenPresentationTimeUs;
            }
            if (!mExtractor.isLastFile()){
                mBuffer.clear();
                // Whichever track ends second opens the next file; the track that ends first
                // returns false and waits.
                if (mExtractor.isVideoEnd && mExtractor.isAudioEnd){
                    mExtractor.nextFile();
                    busy = true;
                }
            }else {
                mBuffer.clear();
                // A zero-size buffer carrying only the end-of-stream flag marks this track as
                // complete in the muxer.
                mBufferInfo.set(0,0,0,MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                mMuxer.writeSampleData(mSampleType,mBuffer,mBufferInfo);
                mIsEOS = true;
                if (this.mSampleType == QueuedMuxer.SampleType.VIDEO){
                    mExtractor.isVideoEnd = true;
                }else {
                    mExtractor.isAudioEnd = true;
                }
                busy = true;
            }
        }else if (trackIndex != mTrackIndex) {
            // The next sample belongs to the other track, so this one waits for it. If the other
            // track has already ended, nothing would ever consume the sample, so it is skipped.
            if ((this.mSampleType == QueuedMuxer.SampleType.VIDEO && mExtractor.isAudioEnd) ||
                    (this.mSampleType == QueuedMuxer.SampleType.AUDIO && mExtractor.isVideoEnd)){
                mExtractor.advance();
            }
            return busy;
        }else {
            mBuffer.clear();
            int sampleSize = mExtractor.readSampleData(mBuffer, 0);
            assert (sampleSize <= mBufferSize);
            boolean isKeyFrame = (mExtractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
            long presentationTimeUs = 0;
            //每个文件开始的sampleTime都是0，要获取pts时间位置的话，要加上截止条件
            if (this.mSampleType == QueuedMuxer.SampleType.VIDEO) {
                if (mMediaPreSet.audioTimeDelta < 0){
                    presentationTimeUs = mExtractor.getSampleTime() +
                            mExtractor.lastFileVideoMaxPts -
                            mMediaPreSet.audioTimeDelta;
                }else {
                    presentationTimeUs = mExtractor.getSampleTime() + mExtractor.lastFileVideoMaxPts;
                }
            } else {
                if (mMediaPreSet.audioTimeDelta > 0){
                    presentationTimeUs = mExtractor.getSampleTime() +
                            mExtractor.lastFileAudioMaxPts +
                            mMediaPreSet.audioTimeDelta;
                }else {
                    presentationTimeUs = mExtractor.getSampleTime() + mExtractor.lastFileAudioMaxPts;
                }
            }
            if (presentationTimeUs == 66666){
                Log.e("abc","abcded");
            }
            // Reaching the time range end finishes this track early: it writes the end marker and
            // still advances, so the extractor moves past the sample.
            if (mMediaPreSet.timeRange != null && presentationTimeUs >= mMediaPreSet.timeRange.endTime){
                mBuffer.clear();
                mBufferInfo.set(0,0,0,MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                mMuxer.writeSampleData(mSampleType,mBuffer,mBufferInfo);
                mIsEOS = true;
                if (this.mSampleType == QueuedMuxer.SampleType.VIDEO){
                    mExtractor.isVideoEnd = true;
                }else {
                    mExtractor.isAudioEnd = true;
                }
                synchronized (mExtractor){
                    mExtractor.advance();
                }
                return true;
            }
            //与外面音频的pts时间是不一样的，多个文件是独立的
            mBufferInfo.set(0, sampleSize, presentationTimeUs, flags);
            //因为多个视频的pts是独立的，现在视频2的pts小于前面的视频，因此要跳过这个
            if (presentationTimeUs < mWrittenPresentationTimeUs){
                synchronized (mExtractor){
                    mExtractor.advance();
                }
                return true;
            }
            mMuxer.writeSampleData(mSampleType, mBuffer, mBufferInfo);
            mWrittenPresentationTimeUs = presentationTimeUs;
            Log.e("测试测试",presentationTimeUs + "" + (this.mSampleType == QueuedMuxer.SampleType.AUDIO));
            synchronized (mExtractor){
                mExtractor.advance();
            }

            busy = true;
        }
        return busy;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return this.mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        // True once this track has written its end-of-stream marker, either on the last file or at
        // the time range end.
        return mIsEOS;
    }

    @Override
    public void release() {
        // Nothing to do.
    }
}
