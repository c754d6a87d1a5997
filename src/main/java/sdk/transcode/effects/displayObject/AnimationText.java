/*
 * Extends an animated layer with text content, color, font size defaulting to 30, and typeface.
 */
package sdk.transcode.effects.displayObject;

import android.graphics.Typeface;

public class AnimationText extends AnimationLayer {

    public String text;
    public int textColor = -65536;
    public float fontSize = 30;
    public Typeface typeface;
}
