/*
 * Mutable pair of scale factors; MediaTranscoder turns each one into the engine's own Scale before
 * a transcode.
 */
package sdk.transcode.effects.displayObject;

/**
 * Horizontal and vertical scale factors of an overlay (1 = natural size).
 */
public class Scale {
    public float scaleX;
    public float scaleY;

    public Scale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
