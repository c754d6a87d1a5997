/*
 * Shows a looping frame-by-frame border animation in an image view. setBorder loads numbered PNG
 * files from a folder into drawables for playback, and also records the bitmaps, frame rate and
 * count in a FrameAnimationModel placed in the global AppGlobal.frameAnimationModels list.
 * startPlay then runs a daemon Timer that posts the current frame to the UI thread and advances a
 * wrapping index. setBorder must come before startPlay, because the timer reads the drawable list
 * and frameRate. setCameraBG instead shows one still image.
 */
package com.jalvinia.videoshoot.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalvinia.videoshoot.AppGlobal;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import sdk.media.PreVIewModel.FrameAnimationModel;

public class BorderView extends android.support.v7.widget.AppCompatImageView
{
    private Context mContex;
    private String borderPath;
    private int frameNum;
    private int frameRate;

    private Timer mTimer;
    private ArrayList<BitmapDrawable> bitmapDrawables;
    private int index;
    /**
     * Each call rebuilds both the local drawable list and the global model list, replacing earlier
     * frames.
     */
    public void setBorder(String path, int frameNum, int frameRate){
        this.borderPath = path;
        this.frameNum = frameNum;
        this.frameRate = frameRate;
        createFrameRes(frameNum, frameRate);

    }

    /**
     * TextUtils.isEmpty also covers null, so a missing path shows a fully transparent drawable and
     * clears any earlier image.
     */
    public void setCameraBG(String path){
        if(TextUtils.isEmpty(path)){
            BitmapDrawable drawable = new BitmapDrawable();
            drawable.setAlpha(0);
            setImageDrawable(drawable);
        }
        else {
            Drawable drawable = BitmapDrawable.createFromPath(path);
            setImageDrawable(drawable);

        }
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContex = context;
    }

    /**
     * Frame i (0-based) is read from borderPath plus "/%04d.png" of i+1, so num 3 reads 0001.png,
     * 0002.png and 0003.png. Every file from 0001 up to num must exist.
     */
    private void createFrameRes(int num, int frameRate){
        bitmapDrawables = new ArrayList<BitmapDrawable>();
        AppGlobal.frameAnimationModels = new ArrayList<FrameAnimationModel>();

        FrameAnimationModel frameAnimationModel = new FrameAnimationModel();
        frameAnimationModel.bitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i< num; i++){
            String filePath = borderPath + String.format("/%04d.png", (i+1));
            BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(filePath);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            bitmapDrawables.add(bitmapDrawable);
            frameAnimationModel.bitmaps.add(bitmap);
            frameAnimationModel.frameRate = frameRate;
            frameAnimationModel.frameNum = num;
            AppGlobal.frameAnimationModels.add(frameAnimationModel);
        }
    }

    /**
     * Any running timer is cancelled first so only one loop drives the view. The period is integer
     * milliseconds: frameRate 20 gives 50 ms and 30 gives 33 ms. frameRate must be positive, and
     * the first frame shows at once (delay 0).
     */
    public void startPlay() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer(true);
        index = 0;
        timerTask = newTimerTask();
        mTimer.schedule(timerTask, 0, 1000/frameRate);
    }

    /**
     * Nulling the timer lets the next startPlay build a new one; startPlay also resets the index
     * to 0.
     */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * One TimerTask instance cannot be scheduled twice, so startPlay builds a fresh one each time.
     */
    private TimerTask timerTask;

    /**
     * Runs on the timer thread, so the drawable change is posted to the UI thread, and the context
     * must be an Activity for the cast. The index wraps after the last frame: with 3 frames it
     * goes 0, 1, 2, 0.
     */
    private TimerTask newTimerTask() {
        return new TimerTask() {
        @Override
        public void run() {
            synchronized (this)
            {
                Activity activity = (Activity)mContex;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        BitmapDrawable bitmapDrawable = bitmapDrawables.get(index);
                        setImageDrawable(bitmapDrawable);
                    }
                });
                index++;
                if(index >= bitmapDrawables.size()){
                    index = 0;
                }
            }
        }
    };
    }
}
