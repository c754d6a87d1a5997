/*
 * Base of the overlay models, holding what every overlay shares: its time span and its position.
 */
package sdk.transcode.effects;

import android.graphics.Point;

/**
 * Something shown over the video from startTime to endTime (seconds), at position.
 */
public class VideoDisplayObjectModel {
    public float startTime;
    public float endTime;
    public Point position;
}
