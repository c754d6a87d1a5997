/*
 * Holds the keyframes of one animated property and maps a caller's time to a value for it. Each
 * getter subtracts beginTime, scans forward from currentKeyIndex for the first key interval
 * containing that local time and linearly interpolates between its two key values. It returns null
 * or -1 before the start or when no interval matches. currentKeyIndex is shared by all getters, so
 * calls are expected in non-decreasing time order. getCurrentBitMap instead picks whole frames and
 * counts repeats, shifting time by one duration per finished pass.
 */
package sdk.transcode.effects.displayObject;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

public class Animation {

    /**
     * Subtracted from the caller's time, so key times are relative to this value; earlier times
     * give null or -1.
     */
    public float beginTime = 0;
    /**
     * Length of one pass, read only by getCurrentBitMap to detect a pass ending and to shift time
     * for later passes.
     */
    public float duration;
    /**
     * Read only by getCurrentBitMap: the key index is reset to 0 only while fewer than this many
     * passes have finished.
     */
    public int repeatCount = 1;
    public enum ANIMATIONTYPE {position,alpha,scale,rotate,textColor,fontSize,bitMap}
    public ANIMATIONTYPE animationType;
    /**
     * Must ascend, because each getter takes the first interval from keyTimes[i] to keyTimes[i+1]
     * that holds the local time.
     */
    public ArrayList<Float> keyTimes = new ArrayList<Float>();
    /**
     * Parallel to keyTimes; elements must be the type the chosen getter casts to (Point, Bitmap,
     * Scale or Float), else the cast throws.
     */
    public ArrayList<Object> keyValues = new ArrayList<Object>();

    /**
     * Remembered interval where the last search matched; a later call with a time before that
     * interval finds no match.
     */
    private int currentKeyIndex;
    private int repeatedCount;

    /**
     * Example: keys at 0 and 2 with points (0,0) and (100,50); local time 0.5 gives process 0.25
     * and returns (25,12). Null past the last key.
     */
    public Point getCurrentPosition(float currentTimeMe)
    {
        float localtime = currentTimeMe - beginTime;
        if (localtime < 0) return null;
        else{
            Point currentPosition = null;
            for (int i = currentKeyIndex;i<keyTimes.size()-1;i++)
            {
                float startTime = keyTimes.get(i);
                float endTime = keyTimes.get(i+1);
                if (localtime >= startTime && localtime <= endTime)
                {
                    Point startPosition = (Point)keyValues.get(i);
                    Point endPosition = (Point)keyValues.get(i+1);
                    float process = (localtime - startTime)/(endTime - startTime);
                    currentPosition = new Point(0,0);
                    // The int cast truncates toward zero, so 12.5 becomes 12.
                    currentPosition.x = (int)(startPosition.x + (endPosition.x - startPosition.x)*process);
                    currentPosition.y = (int)(startPosition.y + (endPosition.y - startPosition.y)*process);
                    currentKeyIndex = i;
                    break;
                }
                else continue;
            }
            return currentPosition;
        }
    }

    public Bitmap getCurrentBitMap(float currentTimeMe)
    {
        // After n finished passes, n durations are removed, so each pass replays the same key
        // times.
        float localtime = currentTimeMe - beginTime - duration*repeatedCount;
        if (localtime < 0) return null;
        else{
            Bitmap currentBitmap = null;
            for (int i = currentKeyIndex;i<keyTimes.size()-1;i++)
            {
                float startTime = keyTimes.get(i);
                float endTime = keyTimes.get(i+1);
                if (localtime >= startTime && localtime <= endTime)
                {
                    // No blending: the whole interval shows the frame at its start key.
                    currentBitmap = (Bitmap)keyValues.get(i);
                    currentKeyIndex = i;
                    break;
                }
                else continue;
            }
            float keyTimeEnd = keyTimes.get(keyTimes.size()-1);
            // From the last key on the last frame shows, and a call reaching duration counts one
            // repeat.
            if (localtime >= keyTimeEnd) currentBitmap = (Bitmap)keyValues.get(keyValues.size()-1);
            if (localtime >= duration)
            {
                repeatedCount ++;
                // Once repeatedCount reaches repeatCount the index stays put and the search
                // resumes from the last interval.
                if (repeatedCount<repeatCount) currentKeyIndex = 0;
            }
            return currentBitmap;
        }
    }

    /**
     * Returns null before the start or past the last key, otherwise a new Scale blended between
     * the two keys.
     */
    public Scale getCurrentScale(float currentTimeMe)
    {
        float localtime = currentTimeMe - beginTime;
        if (localtime < 0) return null;
        else{
            Scale currentScale = null;
            for (int i = currentKeyIndex;i<keyTimes.size()-1;i++)
            {
                float startTime = keyTimes.get(i);
                float endTime = keyTimes.get(i+1);
                if (localtime >= startTime && localtime <= endTime)
                {
                    Scale startScale = (Scale) keyValues.get(i);
                    Scale endScale = (Scale)keyValues.get(i+1);
                    float process = (localtime - startTime)/(endTime - startTime);
                    currentScale = new Scale(1,1);
                    // Interpolated linearly, so a scale halfway between 1.0 and 2.0 is 1.5.
                    currentScale.scaleX = startScale.scaleX + (endScale.scaleX - startScale.scaleX)*process;
                    currentScale.scaleY = startScale.scaleY + (endScale.scaleY - startScale.scaleY)*process;
                    currentKeyIndex = i;
                    break;
                }
                else continue;
            }
            return currentScale;
        }
    }

    /**
     * -1 marks both "not started" and "past the last key"; the same holds for getCurrentRotate and
     * getCurrentFontSize.
     */
    public float getCurrentAlpha(float currentTimeMe)
    {
        float localtime = currentTimeMe - beginTime;
        if (localtime < 0) return -1;
        else {
            float currentAlpha = -1;
            for (int i = currentKeyIndex; i < keyTimes.size() - 1; i++) {
                float startTime = keyTimes.get(i);
                float endTime = keyTimes.get(i + 1);
                if (localtime >= startTime && localtime <= endTime) {
                    float startAlpha = (float) keyValues.get(i);
                    float endAlpha = (float) keyValues.get(i + 1);
                    float process = (localtime - startTime) / (endTime - startTime);
                    currentAlpha = startAlpha + (endAlpha - startAlpha) * process;
                    currentKeyIndex = i;
                    break;
                } else continue;
            }
            return currentAlpha;
        }
    }

    public float getCurrentRotate(float currentTimeMe)
    {
        float localtime = currentTimeMe - beginTime;
        if (localtime < 0) return -1;
        else {
            float currentRotate = -1;
            for (int i = currentKeyIndex; i < keyTimes.size() - 1; i++) {
                float startTime = keyTimes.get(i);
                float endTime = keyTimes.get(i + 1);
                if (localtime >= startTime && localtime <= endTime) {
                    float startRotate = (float) keyValues.get(i);
                    float endRotate = (float) keyValues.get(i + 1);
                    float process = (localtime - startTime) / (endTime - startTime);
                    currentRotate = startRotate + (endRotate - startRotate) * process;
                    currentKeyIndex = i;
                    break;
                } else continue;
            }
            return currentRotate;
        }
    }

    public float getCurrentFontSize(float currentTimeMe)
    {
        float localtime = currentTimeMe - beginTime;
        if (localtime < 0) return -1;
        else {
            float currentFontSize = -1;
            for (int i = currentKeyIndex; i < keyTimes.size() - 1; i++) {
                float startTime = keyTimes.get(i);
                float endTime = keyTimes.get(i + 1);
                if (localtime >= startTime && localtime <= endTime) {
                    float startFontSize = (float) keyValues.get(i);
                    float endFontSize = (float) keyValues.get(i + 1);
                    float process = (localtime - startTime) / (endTime - startTime);
                    // Truncated to a whole size, so 30 to 40 at process 0.55 gives 35.5 and
                    // returns 35.
                    currentFontSize = (int)(startFontSize + (endFontSize - startFontSize) * process);
                    currentKeyIndex = i;
                    break;
                } else continue;
            }
            return currentFontSize;
        }
    }


}
