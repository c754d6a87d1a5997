/*
 * Adds text content and its font size to an overlay's inherited time span and position.
 */
package sdk.media.PreVIewModel;

import sdk.transcode.effects.VideoDisplayObjectModel;

/**
 * A line of lyric text shown during its time span.
 */
public class TextAnimationModel extends VideoDisplayObjectModel {
    public float fontSize;
    public String content;
}
