/*
 * Declares what a track pipeline exposes: setup, repeated stepPipeline calls that report whether
 * work moved, a finished flag, the last written presentation time, and release.
 */
package transcoder.engine;

import android.media.MediaFormat;

/**
 * One track's pipeline from the extractor to the muxer, stepped by MediaTranscoderEngine.
 */
public interface TrackTranscoder {

    void setup();

    /** The output format once known, else null. */
    MediaFormat getDeterminedFormat();

    /** Does some work; returns true if anything moved. */
    boolean stepPipeline();

    long getWrittenPresentationTimeUs();

    boolean isFinished();

    void release();
}
