/*
 * Plain holder for output settings: video rate, size, bit rate, key-frame interval, rotation and
 * matrix; audio rate, channels, bit rate and time delta; and a time range.
 */
package transcoder.format;

import transcoder.engine.QTTimeRange;

public class MediaPreSet {
    public int videoframeRate;
    public int videoWidth;
    public int videoHeight;
    public int videoBitRate;
    public int keyFrameInterval;
    public int audioSampleRate;
    public int audioChannelCount;
    public int audioBitRate;
    public QTTimeRange timeRange;
    public int videoRotation;
    public long audioTimeDelta;
    public float[] transfromMatrix;

}
