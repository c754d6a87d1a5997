/*
 * Copies the caller's overlays and output settings into the engine's own types, starts the
 * engine's transcode and relays its callbacks to an IProgressListener. Callers fill
 * animationBitmaps and animationTexts on the shared instance, then call transcodeFromSource. Each
 * call clears and refills the engine singleton's overlay lists, so only the latest call's overlays
 * are used. getVideoPlaySize and getVideoOrientation read a file's metadata and treat any missing
 * or non-numeric value as 0.
 */
package sdk.transcode;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.ArrayList;

import sdk.transcode.domain.Resolution;
import sdk.transcode.effects.displayObject.Animation;
import sdk.transcode.effects.displayObject.AnimationBitmap;
import sdk.transcode.effects.displayObject.AnimationLayer;
import sdk.transcode.effects.displayObject.AnimationText;
import sdk.transcode.effects.displayObject.MediaPreSet;
import sdk.transcode.effects.displayObject.Scale;
import transcoder.VideoTranscoder;

/**
 * The recording screen's transcoder: hands its overlays and settings to transcoder.engine's
 * MediaTranscoder (which re-encodes with the overlays burnt in) and reports through IProgressListener.
 */
public class MediaTranscoder {

    private static MediaTranscoder _instance;
    /**
     * Read by transcodeFromSource and never cleared here, so entries stay for the next call unless
     * the caller removes them.
     */
    public ArrayList<AnimationText> animationTexts = new ArrayList<>();
    public ArrayList<AnimationBitmap> animationBitmaps = new ArrayList<>();

    /**
     * Lazily creates the one shared instance; synchronized so two threads cannot each create their
     * own.
     */
    public static synchronized MediaTranscoder get_instance() {
        if (_instance == null) {
            _instance = new MediaTranscoder();
        }
        return _instance;
    }

    /** The video's size as shown (width and height swapped for a 90/270 rotation). */
    public Resolution getVideoPlaySize(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int w = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // For example, 1920x1080 with rotation 90 gives 1080x1920. With 0 or 180, or a missing
            // rotation parsed as 0, it stays 1920x1080.
            return rotation % 180 == 0 ? new Resolution(w, h) : new Resolution(h, w);
        } finally {
            release(retriever);
        }
    }

    public int getVideoOrientation(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Rotation in degrees as stored in the file, or 0 when the key is absent.
            return parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } finally {
            release(retriever);
        }
    }

    /**
     * Release errors are swallowed so the finally blocks never replace the method's result or
     * exception.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so a
     * missing metadata key also becomes 0.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void transcodeFromSource(Context context, String head, String in, String out, MediaPreSet preSet,
                                    final IProgressListener listener) throws IOException {
        // Audio settings are fixed at 44100 Hz, stereo, 128000 bit/s, whatever the source or
        // preset says.
        transcoder.format.MediaPreSet set = new transcoder.format.MediaPreSet();
        set.videoWidth = preSet.videoWidth;
        set.videoHeight = preSet.videoHeight;
        set.videoframeRate = preSet.frameRate;
        set.keyFrameInterval = preSet.iFrameInterval;
        // Multiplied by 1000 for the engine, so a preset value of 2000 becomes 2000000.
        set.videoBitRate = preSet.bitRate * 1000;
        set.videoRotation = preSet.rotation;
        set.audioSampleRate = 44100;
        set.audioChannelCount = 2;
        set.audioBitRate = 128 * 1000;
        transcoder.engine.MediaTranscoder engine = transcoder.engine.MediaTranscoder.get_instance();
        // The engine instance is shared, so its lists are emptied first; otherwise overlays from
        // an earlier transcode would be drawn again.
        engine.animationBitmaps.clear();
        engine.animationTexts.clear();
        for (AnimationBitmap b : animationBitmaps) {
            transcoder.engine.displayObject.AnimationBitmap t = new transcoder.engine.displayObject.AnimationBitmap();
            copy(b, t);
            // The same Bitmap object is handed over; nothing here copies its pixels.
            t.setBitmap(b.getBitmap());
            engine.animationBitmaps.add(t);
        }
        for (AnimationText a : animationTexts) {
            transcoder.engine.displayObject.AnimationText t = new transcoder.engine.displayObject.AnimationText();
            copy(a, t);
            t.text = a.text;
            t.textColor = a.textColor;
            t.fontSize = a.fontSize;
            t.typeface = a.typeface;
            engine.animationTexts.add(t);
        }
        // Fires before the engine call, so a listener has seen the start even if that call then
        // throws.
        listener.onMediaStart();
        // The engine callbacks map one to one: progress is narrowed from double to float,
        // completion goes to onMediaDone, failure to onError and cancel to onMediaStop.
        engine.transcodeFromSource(context, head, in, out, set, false, new VideoTranscoder.Listener() {
            @Override
            public void onTranscodeProgress(double progress) {
                listener.onMediaProgress((float) progress);
            }

            @Override
            public void onTranscodeCompleted() {
                listener.onMediaDone();
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                listener.onError(exception);
            }

            @Override
            public void onTranscodeCanceled() {
                listener.onMediaStop();
            }
        });
    }

    /**
     * Copies the fields both layer kinds share. from.scale must be non-null because its factors
     * are read unconditionally; a null from.size leaves to.size as it was.
     */
    private static void copy(AnimationLayer from, transcoder.engine.displayObject.AnimationLayer to) {
        to.alpha = from.alpha;
        to.position = from.position;
        to.rotate = from.rotate;
        to.scale = new transcoder.engine.displayObject.Scale(from.scale.scaleX, from.scale.scaleY);
        if (from.size != null) {
            to.size = new transcoder.format.Size(from.size.w, from.size.h);
        }
        // Always replaced with a fresh list, so a null source list yields an empty one rather than
        // keeping old entries.
        to.animations = new ArrayList<>();
        if (from.animations == null) {
            return;
        }
        for (Animation a : from.animations) {
            transcoder.engine.displayObject.Animation t = new transcoder.engine.displayObject.Animation();
            t.beginTime = a.beginTime;
            t.duration = a.duration;
            t.repeatCount = a.repeatCount;
            // Enum values are matched by name; a name missing from the engine's enum makes valueOf
            // throw IllegalArgumentException.
            t.animationType = transcoder.engine.displayObject.Animation.ANIMATIONTYPE.valueOf(a.animationType.name());
            t.keyTimes = new ArrayList<>(a.keyTimes);
            // Appended to the target's keyValues; Scale values are rebuilt as engine Scales and
            // anything else passes through unchanged.
            for (Object v : a.keyValues) {
                t.keyValues.add(v instanceof Scale ? new transcoder.engine.displayObject.Scale(((Scale) v).scaleX, ((Scale) v).scaleY) : v);
            }
            to.animations.add(t);
        }
    }
}
