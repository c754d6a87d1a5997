/*
 * Draws a frame's animated overlays onto a Canvas. For a timestamp it samples every animation of
 * each bitmap layer and text layer, writes the sampled values back onto that layer, and then draws
 * the layer, bitmaps first and texts after so that texts land on top. Sampled values persist on
 * the layer objects between frames, so an animation that yields its no-value marker leaves the
 * last value in place. getTimeRange reads the same two lists to fill timeRange and only sees
 * layers already in them.
 */
package transcoder.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import transcoder.engine.displayObject.Animation;
import transcoder.engine.displayObject.AnimationBitmap;
import transcoder.engine.displayObject.AnimationLayer;
import transcoder.engine.displayObject.AnimationText;
import transcoder.engine.displayObject.Scale;

public class EffectLayer {
    /**
     * Filled in by getTimeRange from the earliest first key time and the latest last key time
     * across both lists.
     */
    public QTTimeRange timeRange;
    /**
     * One Paint shared by every text layer; drawAnimationTexts overwrites its color, alpha and
     * size before each text, so the alpha and size set in the constructor are replaced on the
     * first draw.
     */
    private Paint textPaint = new Paint();
    /**
     * Shared by every bitmap layer; only its alpha changes from layer to layer.
     */
    private Paint bitMapPaint;

    /**
     * Either list may be null; drawCanvas and getTimeRange both skip a null list.
     */
    public ArrayList<AnimationBitmap> animationBitmaps;
    public ArrayList<AnimationText> animationTexts;

    public EffectLayer() {
        textPaint.setAlpha(230);
        textPaint.setTextSize(40);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);

        bitMapPaint = new Paint();
        bitMapPaint.setStyle(Paint.Style.FILL);
    }

    //time 是动画曲线的时间单位，以秒为单位。
    public void drawCanvas(Canvas canvas, long time_my_ns) {
        // Nanoseconds to seconds: 1,500,000,000 ns gives 1.5 s. The divisor 1,000,000,000 still
        // fits in an int before the float cast.
        float timeSec = time_my_ns / (float) (1000 * 1000 * 1000);
        // Bitmaps are drawn before texts, so texts appear above them.
        if (animationBitmaps != null) {
            drawAnimationBitmaps(canvas, timeSec);
        }
        if (animationTexts != null) {
            drawAnimationTexts(canvas, timeSec);
        }
    }

    //TODO currently postion of texts不考虑有缩放
    private void drawAnimationTexts(Canvas canvas, float time) {
        int countText = animationTexts.size();
        for (int i = 0; i < countText; i++) {
            AnimationText animationText = animationTexts.get(i);

            // Each animation writes its sampled value back onto the text layer; a null point or a
            // -1 result leaves the value the layer already held.
            int count = animationText.animations.size();
            for (int j = 0; j < count; j++) {
                Animation animation = animationText.animations.get(j);
                if (animation.animationType == Animation.ANIMATIONTYPE.position) {
                    android.graphics.Point point = animation.getCurrentPosition(time);
                    if (point != null) {
                        animationText.position = point;
                    }

                } else if (animation.animationType == Animation.ANIMATIONTYPE.fontSize) {
                    float fontSize = animation.getCurrentFontSize(time);
                    if (fontSize != -1) {
                        animationText.fontSize = fontSize;
                    }
                } else if (animation.animationType == Animation.ANIMATIONTYPE.alpha) {
                    float alpha = animation.getCurrentAlpha(time);
                    if (alpha != -1) {
                        animationText.alpha = alpha;
                    }
                }
            }
            // setColor also sets the paint's alpha from the color, so the layer's alpha has to be
            // applied after it.
            textPaint.setColor(animationText.textColor);
            // Alpha is a 0 to 1 fraction: 0.5 gives (int) 127.5 = 127.
            int alpha = (int) (animationText.alpha * 255);
            textPaint.setAlpha(alpha);
            textPaint.setTextSize(animationText.fontSize);
            // With LEFT alignment the position is the left end of the text's baseline.
            canvas.drawText(animationText.text, animationText.position.x, animationText.position.y, textPaint);
        }
    }


    private void drawAnimationBitmaps(Canvas canvas, float time) {
        int countBitMap = animationBitmaps.size();
        for (int i = 0; i < countBitMap; i++) {
            AnimationBitmap animationBitmap = animationBitmaps.get(i);

            // The base scale maps the bitmap onto its target size: size.w 200 over a
            // 400-pixel-wide bitmap gives scaleX 0.5.
            float bitMapWidth = animationBitmap.getBitmap().getWidth();
            float scaleX = animationBitmap.size.w / bitMapWidth;
            float bitMapHigh = animationBitmap.getBitmap().getHeight();

            float scaleY = animationBitmap.size.h / bitMapHigh;

            int count = animationBitmap.animations.size();
            for (int j = 0; j < count; j++) {
                Animation animation = animationBitmap.animations.get(j);

                if (animation.animationType == Animation.ANIMATIONTYPE.position) {
                    android.graphics.Point point = animation.getCurrentPosition(time);
                    if (point != null) {
                        animationBitmap.position = point;
                    }

                } else if (animation.animationType == Animation.ANIMATIONTYPE.scale) {
                    Scale scale = animation.getCurrentScale(time);
                    if (scale != null) {
                        animationBitmap.scale = scale;
                    }
                    // The layer's current scale, including one kept from an earlier frame, is
                    // multiplied in once per scale animation; with a base of 0.5 and scale.scaleX
                    // 2, scaleX becomes 1.0.
                    if (animationBitmap.scale != null) {
                        scaleX = scaleX * animationBitmap.scale.scaleX;
                        scaleY = scaleY * animationBitmap.scale.scaleY;
                    }
                } else if (animation.animationType == Animation.ANIMATIONTYPE.alpha) {
                    float alpha = animation.getCurrentAlpha(time);
                    if (alpha != -1) {
                        animationBitmap.alpha = alpha;
                    }
                } else if (animation.animationType == Animation.ANIMATIONTYPE.rotate) {
                    // The rotate value is read through getCurrentAlpha, and a result of -1 keeps
                    // the previous rotation.
                    float rotate = animation.getCurrentAlpha(time);
                    if (rotate != -1) {
                        animationBitmap.rotate = rotate;
                    }
                } else if (animation.animationType == Animation.ANIMATIONTYPE.bitMap) {
                    Bitmap bm = animation.getCurrentBitMap(time);
                    if (bm != null) {
                        // A new frame bitmap resets the layer to full opacity, unless an alpha
                        // animation later in the list overrides it in this same pass.
                        animationBitmap.alpha = 1;
                        animationBitmap.setBitmap(bm);
                    }
                }
            }
            // The shared paint carries this layer's alpha only for this draw; e.g. 0.8 gives 204.
            int alpha = (int) (animationBitmap.alpha * 255);
            bitMapPaint.setAlpha(alpha);

            // Order matters: scale first, then rotate about the origin, then translate to the
            // position, which is in frame pixels.
            Matrix m = new Matrix();
            // setScale replaces any earlier state and each post call appends, so a rotate of 90
            // turns the scaled bitmap about its top-left corner before it moves to position.
            m.setScale(scaleX, scaleY);
            m.postRotate(animationBitmap.rotate);

            m.postTranslate(animationBitmap.position.x, animationBitmap.position.y);

            // The matrix supplies the whole transform; the paint contributes only the alpha.
            canvas.drawBitmap(animationBitmap.getBitmap(), m, bitMapPaint);
        }
    }

    /**
     * Scans the first and last key time of every animation to find the earliest start and latest
     * end. minKeyTimeSec starts at 10,000, so a later start is clamped down to 10,000. Every
     * animation needs at least one key time, or get() throws.
     */
    public void getTimeRange() {
        // With no animations at all, the result stays 10,000 to 0 seconds, start after end.
        float minKeyTimeSec = 10 * 1000;
        float maxKeyTimeSec = 0;
        if (animationBitmaps != null) {
            int bitMapCount = animationBitmaps.size();
            for (int i = 0; i < bitMapCount; i++) {
                AnimationLayer animationLayer = animationBitmaps.get(i);
                int count = animationLayer.animations.size();
                for (int j = 0; j < count; j++) {
                    Animation animation = animationLayer.animations.get(j);
                    int keyTimeCount = animation.keyTimes.size();
                    // Only the last and first key times are read, so this relies on each keyTimes
                    // list being in ascending order.
                    float keyTimeSec = animation.keyTimes.get(keyTimeCount - 1);
                    if (keyTimeSec > maxKeyTimeSec) {
                        maxKeyTimeSec = keyTimeSec;
                    }

                    keyTimeSec = animation.keyTimes.get(0);
                    if (keyTimeSec < minKeyTimeSec) {
                        minKeyTimeSec = keyTimeSec;
                    }
                }
            }
        }
        // Text layers feed the same running min and max, so the range spans both lists.
        if (animationTexts != null) {
            int textCount = animationTexts.size();
            for (int i = 0; i < textCount; i++) {
                AnimationLayer animationLayer = animationTexts.get(i);
                int count = animationLayer.animations.size();
                for (int j = 0; j < count; j++) {
                    Animation animation = animationLayer.animations.get(j);
                    int keyTimeCount = animation.keyTimes.size();
                    float keyTimeSec = animation.keyTimes.get(keyTimeCount - 1);
                    if (keyTimeSec > maxKeyTimeSec) {
                        maxKeyTimeSec = keyTimeSec;
                    }

                    keyTimeSec = animation.keyTimes.get(0);
                    if (keyTimeSec < minKeyTimeSec) {
                        minKeyTimeSec = keyTimeSec;
                    }
                }
            }
        }
        // Seconds are multiplied by one million: keys 0.5 and 3 give 500,000 and 3,000,000, and
        // the long cast drops any fraction below one unit.
        timeRange = new QTTimeRange((long) (1000 * 1000 * minKeyTimeSec), (long) (1000 * 1000 * maxKeyTimeSec));
    }
}
