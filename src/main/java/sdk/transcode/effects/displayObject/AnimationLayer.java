/*
 * Mutable display state of one layer (alpha, size, position, rotation, scale) and the animations
 * that drive it.
 */
package sdk.transcode.effects.displayObject;

import android.graphics.Point;

import java.util.ArrayList;

import sdk.Size;

public class AnimationLayer {

    public float alpha = 1;
    public Size size;
    public Point position= new Point(0,0);
    public float rotate = 0;
    public Scale scale = new Scale(1,1);
    public ArrayList<Animation> animations;

}
