/*
 * Base overlay state, with defaults of full opacity, origin position, no rotation and unit scale,
 * plus its animations.
 */
package transcoder.engine.displayObject;

import android.graphics.Point;

import java.util.ArrayList;

import transcoder.format.Size;

public class AnimationLayer {

    public Size size;
    public float alpha = 1.0f;
    public Point position = new Point(0,0);
    public ArrayList<Animation> animations;
    public float rotate = 0.0f;
    public Scale scale = new Scale(1.0f,1.0f);

}
