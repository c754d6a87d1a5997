/*
 * Drives one transcode of an ordered list of input Uris into a single MPEG-4 file. transcodeVideo
 * opens the first input in a MyMediaExtractor and creates the MediaMuxer. It then sums the input
 * durations in setupMetadata, or takes the preset's time range instead. Next it builds either
 * pass-through or re-encoding video and audio track transcoders, which share the extractor and one
 * QueuedMuxer. The work itself runs in the native trancode method; afterwards the muxer is
 * stopped, and in every case transcoders, extractor and muxer are released in that order.
 * setDataSource must be called first, and progress is published through mProgress and the optional
 * ProgressCallback.
 */
package transcoder.engine;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import transcoder.format.MediaPreSet;
import transcoder.utils.MediaExtractorUtils;

public class MediaTranscoderEngine {
    /**
     * Callback for reporting encoding progress.
     */
    public interface ProgressCallback {

        /**
         * @param progress Progress in [0.0, 1.0] range, or negative value if progress is unknown.
         */
        void onProgress(double progress);
    }

    private static final String TAG = "MediaTranscoderEngine";
    /**
     * Reported as the progress when the total duration is zero or less, matching the callback's
     * contract that a negative value means unknown.
     */
    private static final double PROGRESS_UNKNOWN = -1.0;
    /**
     * Milliseconds runPipelines sleeps after a loop iteration in which neither track transcoder
     * made progress.
     */
    private static final long SLEEP_TO_WAIT_TRACK_TRANSCODERS = 10;
    /**
     * Progress is computed and reported only on every tenth loop iteration, so the callback is not
     * called on every pipeline step.
     */
    private static final long PROGRESS_INTERVAL_STEPS = 10;
    private Context context;
    private ArrayList<Uri> mUris;
    /**
     * Created anew by each transcodeVideo call and shared by both track transcoders; released and
     * set to null in that call's finally block.
     */
    private MyMediaExtractor mExtractor;
    private ProgressCallback mProgressCallback;
    private MediaMuxer mMuxer;
    private TrackTranscoder mVideoTrackTranscoder;
    private TrackTranscoder mAudioTrackTranscoder;
    /**
     * Volatile so that getProgress called on another thread sees the latest value written by the
     * transcoding loop.
     */
    private volatile double mProgress;
    /**
     * Total expected output length in microseconds, used as the denominator of every progress
     * ratio.
     */
    private long mDurationUs;
    /**
     * Polled once per loop iteration; runPipelines resets it to false on entry, while transcode
     * leaves it as it is.
     */
    private boolean isCancel = false;

    public boolean isCancel() {
        return isCancel;
    }

    public MediaTranscoderEngine() {
    }

    /**
     * Sets the input datasource.
     */
    public void setDataSource(Context context, ArrayList<Uri> uris) {
        // The list is kept by reference and later handed to the extractor, so its order is the
        // order in which inputs are opened.
        this.context = context;
        mUris = uris;
    }


    /**
     * Gets the current progress callback. See {@link ProgressCallback} for details. Can be null.
     */
    public ProgressCallback getProgressCallback() {
        return mProgressCallback;
    }

    /**
     * Sets the progress callback. See {@link ProgressCallback} for details.
     *
     * @param progressCallback The callback, or null to remove the callback.
     */
    public void setProgressCallback(ProgressCallback progressCallback) {
        mProgressCallback = progressCallback;
    }

    /**
     * Gets the transcoding progress.
     *
     * @return The progress if it is available, or a negative value otherwise.
     */
    public double getProgress() {
        return mProgress;
    }

    /**
     * Runs the transcoding.
     *
     * @param outputPath      Output file path.
     * @param mediaPreSet     media set
     * @param effectLayer     The effect layer applied to the video frames
     * @param passThough      open the passThough mode, if it set true, the effectLayer is invalid.
     * @throws IOException              if the input could not be read or the output could not be written.
     * @throws InterruptedException     if the thread is interrupted.
     */
    public void transcodeVideo(String outputPath, MediaPreSet mediaPreSet,
                               EffectLayer effectLayer, boolean passThough) throws IOException, InterruptedException {
        if (outputPath == null) {
            throw new NullPointerException("Output path cannot be null.");
        }
        // setDataSource must run first; without it the extractor has no inputs to open.
        if (mUris == null) {
            throw new IllegalStateException("Data source is not set.");
        }
        try {
            // nextFile opens the Uri at index 0 and selects its video and audio tracks; the
            // extractor must be open before any of the track lookups below.
            mExtractor = new MyMediaExtractor();
            mExtractor.setDataSourceFiles(context, mUris);
            mExtractor.nextFile();
            // The muxer must exist before setupMetadata, which calls setOrientationHint on it;
            // MediaMuxer accepts that hint only before it is started.
            mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            setupMetadata(context, mediaPreSet);
            // A preset time range replaces the summed duration: for example, startTime 2,000,000
            // and endTime 5,000,000 give mDurationUs 3,000,000, and the extractor is first moved
            // to the start.
            if (mediaPreSet.timeRange != null) {
                mExtractor.timeRange = mediaPreSet.timeRange;
                // Mode 0 is MediaExtractor.SEEK_TO_PREVIOUS_SYNC, so reading resumes at the sync
                // sample at or before startTime.
                mExtractor.seekTo(mediaPreSet.timeRange.startTime, 0);
                mDurationUs = mediaPreSet.timeRange.endTime - mediaPreSet.timeRange.startTime;
            }
            // Pass-through copies samples using only the preset and ignores effectLayer; otherwise
            // video is re-encoded through effectLayer and audio is re-encoded to AAC.
            if (passThough) {
                setupTrackTranscoders(mediaPreSet);
            } else {
                setupTrackTranscoders(mediaPreSet, effectLayer);
            }

            // The native call performs the transcoding; mMuxer.stop runs only if that call returns
            // without throwing, and stop is what finalizes the MP4 file.
            trancode(context);
            mMuxer.stop();
        } catch (Exception e) {
            Log.e("trascoder", Log.getStackTraceString(e));
            throw e;
        } finally {
            // Transcoders are released before the extractor they read from. A RuntimeException
            // here is wrapped in an Error, and in that case the muxer block below does not run.
            try {
                if (mVideoTrackTranscoder != null) {
                    mVideoTrackTranscoder.release();
                    mVideoTrackTranscoder = null;
                }
                if (mAudioTrackTranscoder != null) {
                    mAudioTrackTranscoder.release();
                    mAudioTrackTranscoder = null;
                }
                if (mExtractor != null) {
                    mExtractor.release();
                    mExtractor = null;
                }
            } catch (final RuntimeException e) {
                throw new Error("Could not shutdown extractor, codecs and muxer pipeline.", e);
            }
            // Released last, in its own block, so that a muxer failure is logged with its own
            // message before it is rethrown.
            try {
                if (mMuxer != null) {
                    mMuxer.release();
                    mMuxer = null;
                }
            } catch (final RuntimeException e) {
                Log.e(TAG, "Failed to release muxer.", e);
                throw e;
            }
        }
    }

    //init setting
    private void setupMetadata(Context context, MediaPreSet preSet) throws IOException {
        // Reset so that a repeated run does not add onto an earlier total.
        mDurationUs = 0;
        int index = 0;
        int count = mUris.size();
        for (Uri uri : mUris) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, mUris.get(index));
            if (preSet != null) {
                // Only the last input's rotation is checked, and it must parse as an integer or the
                // transcode fails (reported to the listener). The hint written is
                // preSet.videoRotation, not the file's value.
                if (index == count - 1) {
                    final String rotationString = mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    try {
                        Integer.parseInt(rotationString);
                        mMuxer.setOrientationHint(preSet.videoRotation);
                    } catch (final NumberFormatException e) {
                        throw new IllegalStateException("no rotation in " + uri, e);
                    }
                }
                index++;
            }
            // Duration metadata is in milliseconds, so it is scaled to microseconds and summed;
            // for example, 1500 ms and 2500 ms give 4,000,000 us.
            mDurationUs += Long.parseLong(mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            mediaMetadataRetriever.release();
        }

        Log.d(TAG, "Duration (us): " + mDurationUs);
    }

    private void setupTrackTranscoders(MediaPreSet mediaPreSet) {
        // Finds the indices of the first video track and the first audio track in the currently
        // open input.
        MediaExtractorUtils.TrackResult trackResult = MediaExtractorUtils.getFirstVideoAndAudioTrack(mExtractor);
        // Both transcoders write through this one QueuedMuxer; its listener does nothing here.
        QueuedMuxer queuedMuxer = new QueuedMuxer(mMuxer, new QueuedMuxer.Listener() {
            @Override
            public void onDetermineOutputFormat() {
                return;
            }
        });
        mVideoTrackTranscoder = new PassThroughTrackTranscoder(mExtractor, trackResult.mVideoTrackIndex,
                mediaPreSet, queuedMuxer, QueuedMuxer.SampleType.VIDEO);
        mVideoTrackTranscoder.setup();
        mAudioTrackTranscoder = new PassThroughTrackTranscoder(mExtractor, trackResult.mAudioTrackIndex,
                mediaPreSet, queuedMuxer, QueuedMuxer.SampleType.AUDIO);
        mAudioTrackTranscoder.setup();
        // Tracks are selected only after both transcoders have been set up.
        mExtractor.selectTrack(trackResult.mVideoTrackIndex);
        mExtractor.selectTrack(trackResult.mAudioTrackIndex);
    }

    private void setupTrackTranscoders(MediaPreSet mediaPreSet, EffectLayer effectLayer) {
        MediaExtractorUtils.TrackResult trackResult = MediaExtractorUtils.getFirstVideoAndAudioTrack(mExtractor);
        // H.264 output at the preset size; COLOR_FormatSurface means the encoder is fed from an
        // input Surface rather than from byte buffers.
        MediaFormat videoOutputFormat = MediaFormat.createVideoFormat("video/avc", mediaPreSet.videoWidth, mediaPreSet.videoHeight);
        videoOutputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mediaPreSet.keyFrameInterval);
        videoOutputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mediaPreSet.videoframeRate);
        videoOutputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaPreSet.videoBitRate);
        // AAC-LC output at the preset's sample rate, channel count and bit rate.
        MediaFormat audioOutputFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", mediaPreSet.audioSampleRate, mediaPreSet.audioChannelCount);
        audioOutputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaPreSet.audioBitRate);
        if (videoOutputFormat == null && audioOutputFormat == null) {
            throw new InvalidOutputFormatException("MediaFormatStrategy returned pass-through for both video and audio. No transcoding is necessary.");
        }
        QueuedMuxer queuedMuxer = new QueuedMuxer(mMuxer, new QueuedMuxer.Listener() {
            @Override
            public void onDetermineOutputFormat() {
                return;
            }
        });
        // The video transcoder takes the preset's transform matrix, rotation and audio time delta
        // plus the effect layer; the audio transcoder gets the same audioTimeDelta.
        mVideoTrackTranscoder = new VideoTrackTranscoder(mExtractor, mediaPreSet.transfromMatrix, mediaPreSet.videoRotation, mediaPreSet.audioTimeDelta, trackResult.mVideoTrackIndex, videoOutputFormat, queuedMuxer, effectLayer);
        mVideoTrackTranscoder.setup();
        mAudioTrackTranscoder = new AudioTrackTranscoder(mExtractor, mediaPreSet.audioTimeDelta, trackResult.mAudioTrackIndex, audioOutputFormat, queuedMuxer);
        mAudioTrackTranscoder.setup();
        mExtractor.selectTrack(trackResult.mVideoTrackIndex);
        mExtractor.selectTrack(trackResult.mAudioTrackIndex);
    }

    // Steps only the video pipeline while reporting progress of both tracks
    private void transcode(Context context) {
        long loopCount = 0;
        // Runs until both tracks report finished or cancel is set, yet only the video transcoder
        // is stepped inside the loop.
        while (!(mVideoTrackTranscoder.isFinished() && mAudioTrackTranscoder.isFinished())) {
            mVideoTrackTranscoder.stepPipeline();
            loopCount++;
            // Each track's progress is its written time over the total duration, capped at 1, or 1
            // once finished; the two are averaged. With mDurationUs 10,000,000, video at 4,000,000
            // and audio finished, this gives (0.4 + 1.0) / 2 = 0.7.
            if (mDurationUs > 0 && loopCount % PROGRESS_INTERVAL_STEPS == 0) {
                double videoProgress = mVideoTrackTranscoder.isFinished() ? 1.0 : Math.min(1.0, (double) mVideoTrackTranscoder.getWrittenPresentationTimeUs() / mDurationUs);
                double audioProgress = mAudioTrackTranscoder.isFinished() ? 1.0 : Math.min(1.0, (double) mAudioTrackTranscoder.getWrittenPresentationTimeUs() / mDurationUs);
                double progress = (videoProgress + audioProgress) / 2.0;
                mProgress = progress;
                System.out.println("mDurationUs" + mDurationUs + "audioProgress:" + audioProgress + "videoProgress" + videoProgress + ("progress:" + progress));
                if (mProgressCallback != null) mProgressCallback.onProgress(progress);
            }
            // Cancel is checked after the step, so at most one further step runs once
            // setCancel(true) is seen.
            if (isCancel()) {
                break;
            }
        }
        System.out.println("abc stop");
    }

    private void runPipelines() {
        // Clears any earlier cancel so that a reused engine runs again.
        isCancel = false;
        long loopCount = 0;
        // With no known duration, a single -1.0 is reported up front and no ratios are computed
        // later in the loop.
        if (mDurationUs <= 0) {
            double progress = PROGRESS_UNKNOWN;
            mProgress = progress;
            if (mProgressCallback != null) mProgressCallback.onProgress(progress); // unknown
        }
        while (!(mVideoTrackTranscoder.isFinished() && mAudioTrackTranscoder.isFinished())) {
            // The || short-circuits: audio is stepped only when the video step reports that it did
            // no work.
            boolean stepped = mVideoTrackTranscoder.stepPipeline()
                    || mAudioTrackTranscoder.stepPipeline();
            loopCount++;
            if (mDurationUs > 0 && loopCount % PROGRESS_INTERVAL_STEPS == 0) {
                double videoProgress = mVideoTrackTranscoder.isFinished() ? 1.0 : Math.min(1.0, (double) mVideoTrackTranscoder.getWrittenPresentationTimeUs() / mDurationUs);
                double audioProgress = mAudioTrackTranscoder.isFinished() ? 1.0 : Math.min(1.0, (double) mAudioTrackTranscoder.getWrittenPresentationTimeUs() / mDurationUs);
                double progress = (videoProgress + audioProgress) / 2.0;
                mProgress = progress;
                System.out.println("mDurationUs" + mDurationUs + "audioProgress:" + audioProgress + "videoProgress" + videoProgress + ("progress:" + progress));
                if (mProgressCallback != null) mProgressCallback.onProgress(progress);
            }
            // When neither track advanced, sleeping 10 ms avoids a busy spin while the codecs
            // catch up; an interrupt is only logged and the loop continues.
            if (!stepped) {
                try {
                    Thread.sleep(SLEEP_TO_WAIT_TRACK_TRANSCODERS);
                } catch (InterruptedException e) {
                    Log.e("Trascoder", Log.getStackTraceString(e));
                }
            }
            if (isCancel()) {
                break;
            }
        }
    }


    /**
     * The loops read this once per iteration, so a running loop stops after its current step.
     */
    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    /**
     * Implemented in the nativeTool library; transcodeVideo calls it with the context to run the
     * transcode.
     */
    public native boolean trancode(Context context);

    static {
        // Runs when the class is first initialized; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("nativeTool");
    }
}
