/*
 * Callbacks of one transcode: onMediaStart first, then progress, then done, stop or error as the
 * engine reports completion, cancel or failure.
 */
package sdk.transcode;

/**
 * Progress of a transcode started with MediaTranscoder.transcodeFromSource.
 */
public interface IProgressListener {
    void onMediaStart();

    /** progress in [0, 1]. */
    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
