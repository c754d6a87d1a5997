/*
 * Scans the extractor's tracks in index order and picks the first track whose MIME starts with
 * video/ and the first that starts with audio/. It throws IllegalArgumentException unless both
 * exist.
 */
package transcoder.utils;

import android.media.MediaFormat;

import transcoder.engine.MyMediaExtractor;

/**
 * Finds the first video and audio track of the current input.
 */
public class MediaExtractorUtils {

    public static class TrackResult {
        /**
         * -1 means not found; a returned result never still holds -1, because that case throws.
         */
        public int mVideoTrackIndex = -1;
        public int mAudioTrackIndex = -1;
    }

    public static TrackResult getFirstVideoAndAudioTrack(MyMediaExtractor extractor) {
        TrackResult result = new TrackResult();
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // Because of the else-if, a track is tested for audio only when it did not become the
            // video track. Once one video track is found, later video tracks are skipped.
            if (result.mVideoTrackIndex < 0 && mime.startsWith("video/")) {
                result.mVideoTrackIndex = i;
            } else if (result.mAudioTrackIndex < 0 && mime.startsWith("audio/")) {
                result.mAudioTrackIndex = i;
            }
        }
        if (result.mVideoTrackIndex < 0 || result.mAudioTrackIndex < 0) {
            throw new IllegalArgumentException("The input needs a video and an audio track.");
        }
        return result;
    }
}
