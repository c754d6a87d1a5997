/*
 * Holds the keyframe track for one overlay property and evaluates it at a time given in seconds.
 * Key times are offsets from beginTime, paired by index with keyValues, whose element type must
 * match the getter used: Point, Scale, Float or Bitmap. Every getter scans forward from one shared
 * cached segment index, so calls on an instance must use non-decreasing times, or an earlier time
 * may find no segment. Only the bitmap getter uses duration and repeatCount; the others play the
 * keys once and then return null or -1.
 */
package transcoder.engine.displayObject;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * 有位置，大小，缩放，透明度，旋转，字体颜色，字体大小的叠加层
 */
public class Animation {

    /**
     * Tags which property the keys drive; none of the getters read it.
     */
    public enum ANIMATIONTYPE {position, alpha, scale, rotate, textColor,fontSize,bitMap}

    /**
     * Total number of cycles, including the first, read only by getCurrentBitMap; the default of 1
     * means no repeat.
     */
    public int repeatCount;
    public float beginTime = 0.0f;
    public ArrayList<Float> keyTimes;
    public ArrayList<Object> keyValues;
    /**
     * Length of one cycle in seconds, read only by getCurrentBitMap.
     */
    public float duration;

    /**
     * Start of the forward search in every getter; it moves back to 0 only when getCurrentBitMap
     * starts a new cycle.
     */
    private int currentKeyIndex;
    /**
     * Cycles getCurrentBitMap has already finished; it only grows.
     */
    private int repeatedCount;
    public ANIMATIONTYPE animationType;

    public Animation() {
        this.repeatCount = 1;
        this.keyTimes = new ArrayList<>();
        this.keyValues = new ArrayList<>();
    }

    /**
     * Interpolates linearly and truncates to int: keys (0,0) at 0s and (100,50) at 2s give (50,25)
     * at 1s. Returns null before beginTime or past the last key.
     */
    public Point getCurrentPosition(float currentTimeinS) {
        float subTime = currentTimeinS - beginTime;
        Point newPoint = null;
        if (subTime < 0) {
            return null;
        } else {
            int i = currentKeyIndex;
            for (; i < keyTimes.size() - 1; i++) {
                float pretime = keyTimes.get(i);
                float nextime = keyTimes.get(i + 1);
                // Both bounds are inclusive, so a time equal to a shared key matches the earlier
                // segment.
                if (subTime >= pretime && subTime <= nextime) {
                    Point prePoint = (Point) keyValues.get(i);
                    Point nextPoint = (Point) keyValues.get(i + 1);
                    float percent = (subTime - pretime) / (nextime - pretime);
                    newPoint = new Point(0, 0);
                    newPoint.x = (int) (prePoint.x + (nextPoint.x - prePoint.x) * percent);
                    newPoint.y = (int) (prePoint.y + (nextPoint.y - prePoint.y) * percent);
                    currentKeyIndex = i;
                    break;
                }
            }
        }
        return newPoint;
    }

    /**
     * Holds each key's bitmap until the next key, with no blending. With beginTime 0, duration 2
     * and repeatCount 3, a call at 5s counts two finished cycles and looks up 1s into the third.
     */
    public Bitmap getCurrentBitMap(float currentTimeinS) {
        Bitmap newBitMap = null;
        // Removes the cycles counted by earlier calls, so the loop below only adds the new ones.
        float subTime = currentTimeinS - beginTime - duration * repeatedCount;
        while (subTime > duration && repeatedCount + 1 < repeatCount) {
            repeatedCount++;
            currentKeyIndex = 0;
            subTime -= duration;
        }
        if (subTime < 0) {
            return null;
        } else {
            int i = currentKeyIndex;
            for (; i < keyTimes.size() - 1; i++) {
                float preTime = keyTimes.get(i);
                float nextTime = keyTimes.get(i + 1);
                if (subTime >= preTime && subTime <= nextTime) {
                    // Takes the earlier key of the segment, which gives the step-hold behaviour.
                    newBitMap = (Bitmap) keyValues.get(i);
                    currentKeyIndex = i;
                    break;
                }

            }
            // The tail of a cycle shows the last key's bitmap; a repeat is counted once the cycle
            // has ended, and the index rewinds only while repeats remain, so after the last repeat
            // lookups continue from the final segment.
            if (subTime >= keyTimes.get(keyTimes.size() - 1) && subTime <= duration) {
                newBitMap = (Bitmap) keyValues.get(keyValues.size() - 1);
            }
        }
        return newBitMap;
    }

    /**
     * Returns a new Scale for each call, or null before beginTime or past the last key.
     */
    public Scale getCurrentScale(float currentTimeinS) {
        float subTime = currentTimeinS - beginTime;
        Scale newScale = null;
        if (subTime < 0) {
            return null;
        } else {
            int i = currentKeyIndex;
            for (; i < keyTimes.size() - 1; i++) {
                float pretime = keyTimes.get(i);
                float nextime = keyTimes.get(i + 1);
                if (subTime >= pretime && subTime <= nextime) {
                    Scale preScale = (Scale) keyValues.get(i);
                    Scale nextScale = (Scale) keyValues.get(i + 1);
                    float percent = (subTime - pretime) / (nextime - pretime);
                    newScale = new Scale(1.0f, 1.0f);
                    // Interpolated linearly, so a scale halfway between 1.0 and 2.0 is 1.5.
                    newScale.scaleX = preScale.scaleX + (nextScale.scaleX - preScale.scaleX) * percent;
                    newScale.scaleY = preScale.scaleY + (nextScale.scaleY - preScale.scaleY) * percent;
                    currentKeyIndex = i;
                    break;
                }
            }
        }
        return newScale;
    }

    /**
     * Returns -1 before beginTime or when no segment contains the time; otherwise the interpolated
     * key value.
     */
    public float getCurrentAlpha(float currentTimeinS) {
        float subTime = currentTimeinS - beginTime;
        float newAlpha = -1;
        if (subTime < 0) {
            return newAlpha;
        } else {
            int i = currentKeyIndex;
            for (; i < keyTimes.size() - 1; i++) {
                float pretime = keyTimes.get(i);
                float nextime = keyTimes.get(i + 1);
                if (subTime >= pretime && subTime <= nextime) {
                    float preAlpha = (Float) keyValues.get(i);
                    float nextAlpha = (Float) keyValues.get(i + 1);
                    float percent = (subTime - pretime) / (nextime - pretime);
                    newAlpha = preAlpha + (nextAlpha - preAlpha) * percent;
                    currentKeyIndex = i;
                    break;
                }
            }
        }
        return newAlpha;
    }

    /**
     * Works like getCurrentAlpha on the rotation keys, in whatever units the keys use, and also
     * returns -1 when no value is found.
     */
    public float getCurrentRotate(float currentTimeinS){
        float subTime = currentTimeinS - beginTime;
        float newRotate = -1;
        if(subTime < 0){
            return newRotate;
        }else{
            // 匀速插值
            int i = currentKeyIndex;
            for(; i < keyTimes.size() - 1;i++){
                float preTime = keyTimes.get(i);
                float nextTime = keyTimes.get(i + 1);
                if(subTime >= preTime && subTime <= nextTime){
                    float preRotate = (Float) keyValues.get(i);
                    float nextRotate = (Float) keyValues.get(i+1);
                    float percent = (subTime - preTime)/(nextTime - preTime);
                    newRotate = preRotate + (nextRotate - preRotate) * percent;
                    currentKeyIndex = i;
                    break;
                }
            }
        }
        return newRotate;
    }

    public float getCurrentFontSize(float currentTimeinS) {
        float subTime = currentTimeinS - beginTime;
        float newFontSize = -1;
        if (subTime < 0) {
            return newFontSize;
        } else {
            // 匀速插值
            int i = currentKeyIndex;
            for (; i < keyTimes.size() - 1; i++) {
                float preTime = keyTimes.get(i);
                float nextime = keyTimes.get(i + 1);
                if (subTime >= preTime && subTime <= nextime) {
                    float preFontSize = (Float) keyValues.get(i);
                    float nextFontSize = (Float) keyValues.get(i + 1);
                    float percent = (subTime - preTime) / (nextime - preTime);
                    // Truncated to a whole size: 10 and 15 halfway give 12.5, stored as 12.
                    newFontSize = (int)(preFontSize + (nextFontSize - preFontSize) * percent);
                    currentKeyIndex = i;
                    break;
                }
            }
        }
        return newFontSize;
    }
}
