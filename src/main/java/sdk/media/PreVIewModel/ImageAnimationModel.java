/*
 * Pairs one bitmap with an overlay's inherited start time, end time and position.
 */
package sdk.media.PreVIewModel;

import android.graphics.Bitmap;

import sdk.transcode.effects.VideoDisplayObjectModel;

/**
 * A still image shown during its time span.
 */
public class ImageAnimationModel extends VideoDisplayObjectModel {
    public Bitmap bitmap;
}
