/*
 * Text overlay that adds the string, typeface, color and size, defaulting to red at 30.
 */
package transcoder.engine.displayObject;

import android.graphics.Color;
import android.graphics.Typeface;

public class AnimationText extends AnimationLayer {

    public int textColor = Color.RED;
    public Typeface typeface;
    public float fontSize = 30;
    public String text;
}
