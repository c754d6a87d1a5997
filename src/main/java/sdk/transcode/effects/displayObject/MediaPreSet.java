/*
 * Plain holder of output video settings: frame size, keyframe interval, frame rate, bit rate and
 * rotation.
 */
package sdk.transcode.effects.displayObject;

public class MediaPreSet {

    public int videoWidth;
    public int videoHeight;
    public int iFrameInterval;
    public int frameRate;
    public int bitRate;
    public int rotation;
}
