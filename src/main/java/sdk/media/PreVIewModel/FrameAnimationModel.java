/*
 * Describes a frame-by-frame overlay: its bitmaps, how many frames there are, and their rate, on
 * top of the inherited time span and position.
 */
package sdk.media.PreVIewModel;

import android.graphics.Bitmap;

import java.util.ArrayList;

import sdk.transcode.effects.VideoDisplayObjectModel;

/**
 * A frame animation: frameNum bitmaps played at frameRate frames per second.
 */
public class FrameAnimationModel extends VideoDisplayObjectModel {
    public ArrayList<Bitmap> bitmaps;
    public int frameRate;
    public int frameNum;
}
