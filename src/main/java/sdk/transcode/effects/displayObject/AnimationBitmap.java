/*
 * Adds a bitmap to an animation layer; MediaTranscoder passes it to the engine's layer through
 * setBitmap when a transcode starts.
 */
package sdk.transcode.effects.displayObject;

import android.graphics.Bitmap;

/**
 * Image overlay; a bitMap animation swaps the bitmap frame by frame.
 */
public class AnimationBitmap extends AnimationLayer {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
