/*
 * Parses timestamped lyric lines into the global AppGlobal.textAnimationModels list and plays them
 * back as text, showing whichever line covers the elapsed time. getLyric gives each
 * "[mm:ss.xx]text" entry a start time and an end time equal to the next entry's start; the last
 * entry gets five seconds. startPlay runs a daemon Timer every 200 ms that counts ticks, turns
 * them into seconds and sets the matching line's text on the UI thread. pausePlay and resumePlay
 * only flip a status flag, and paused ticks are not counted. The list must be filled before
 * startPlay, which returns at once when it is null or empty.
 */
package com.jalvinia.videoshoot.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.jalvinia.videoshoot.AppGlobal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.media.PreVIewModel.TextAnimationModel;
import sdk.transcode.effects.VideoDisplayObjectModel;

public class LyricView extends AppCompatTextView {


    //歌词
    private ByteBuffer lyricData;
    private static String returnKey = "\n";
    private final Context mContext;
    private Timer mTimer;
    /**
     * Number of counted 200 ms ticks; elapsed seconds are this times 0.2.
     */
    private int mTimerCount;
    //歌词的显示对象
    private ArrayList<VideoDisplayObjectModel> displayObjectModels;
    /**
     * Status values held in playStatus: 0 stopped, 1 playing, 2 paused.
     */
    public static int PlayStatusStoped = 0;
    public static int PlayStatusPlaying = 1;
    public static int PlayStatusPaused = 2;
    private int playStatus = PlayStatusStoped;
    /**
     * Where getCurrentLyricModel starts its forward scan.
     */
    private int currentLyricIndex;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    /**
     * Every call replaces the global lyric list with a freshly parsed one.
     */
    public void setLyric(String lyric){
        lyricData = lyricData;
        getLyric(lyric);
    }

    private void getLyric(String lyric){

        AppGlobal.textAnimationModels = new ArrayList<TextAnimationModel>();

        // Matches a bracketed time (two digits, colon, two digits, any character, two digits)
        // followed by a run of CJK ideographs U+4E00–U+9FA5, '|', '"', 'A', 'p' or the full-width
        // comma. A space or other Latin letter ends the text, for example "[00:12.50]你好，世界".
        String regex = "\\[\\d{2}:\\d{2}.\\d{2}\\][\\u4e00-\\u9fa5|\"|App，]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(lyric);


        int index = 0;
        while(matcher.find()){

            Log.e("finded string", matcher.group());
            TextAnimationModel textAnimationModel = new TextAnimationModel();
            String group = matcher.group();

            String timeGroupString = "\\d{2}:\\d{2}.\\d{2}";
            Pattern timeGroupPattern = Pattern.compile(timeGroupString);
            Matcher timeMatcher = timeGroupPattern.matcher(group);

            if(timeMatcher.find()){
                String time = timeMatcher.group();
                // Minutes are the first two characters and seconds are characters 3 to 6. For
                // "01:02.50" that gives 1 and "02.5", so 62.5 s: only one decimal of the seconds
                // is kept.
                String min = time.substring(0, 2);
                int min_value = Integer.valueOf(min);
                float second= Float.valueOf(time.substring(3, 7));
                float totalSecond = min_value * 60 + second;

                textAnimationModel.startTime = totalSecond;;
                textAnimationModel.fontSize = 14;

                // Digits, colon and brackets are not in this class, so the first run found is the
                // text after the bracket.
                String contentString = "[\\u4e00-\\u9fa5|\"|App，]+";
                Pattern contentPattern = Pattern.compile(contentString);
                Matcher contentMatcher = contentPattern.matcher(group);

                if(contentMatcher.find()){
                    String content = contentMatcher.group();
                    textAnimationModel.content = content;
                }

                // Here index equals the list size, so index-1 is the entry just added. Each new
                // line closes that one: lines at 3.0 and 7.5 make the first span 3.0 to 7.5.
                if(AppGlobal.textAnimationModels.size()>=1){
                    TextAnimationModel preTextAnimationModel = AppGlobal.textAnimationModels.get(index-1);
                    if(preTextAnimationModel != null)
                        preTextAnimationModel.endTime = totalSecond;
                }
                // Every parsed line gets font size 14 and position (0, 100).
                textAnimationModel.position = new Point(0, 100);
                AppGlobal.textAnimationModels.add(textAnimationModel);
                index++;
            }
        }
        // The last line has no successor, so it lasts 5 s: a start of 20.0 ends at 25.0.
        if (AppGlobal.textAnimationModels.size() > 0) {
            TextAnimationModel lastTextAnimationModel = AppGlobal.textAnimationModels.get(AppGlobal.textAnimationModels.size()-1);
            lastTextAnimationModel.endTime = lastTextAnimationModel.startTime + 5.0f;
        }

    }


    private void initData(){
        displayObjectModels = new ArrayList<VideoDisplayObjectModel>();
    }

    //创建测试文字数据数据
    private void createLyric(){
        AppGlobal.textAnimationModels = new ArrayList<TextAnimationModel>();
        for(int i = 0; i < 60; i++){
            TextAnimationModel textAnimationModel = new TextAnimationModel();
            textAnimationModel.content = "我是歌词" + (i+1);
            textAnimationModel.startTime = i*2;
            textAnimationModel.endTime = i*2 + 2;
            textAnimationModel.fontSize = 14;
            textAnimationModel.position = new Point(0, 100);
            AppGlobal.textAnimationModels.add(textAnimationModel);
        }
    }


    /**
     * Returns when there is nothing to show or playback is already running. Otherwise the tick
     * count and scan index go back to 0, so playback restarts from time zero and ticks every 200
     * ms with no initial delay.
     */
    public  void startPlay(){
        if(AppGlobal.textAnimationModels == null)
            return;
        if( AppGlobal.textAnimationModels.size() == 0)
            return;

        if(playStatus == PlayStatusPlaying)
            return;

        mTimer = new Timer(true);
        mTimerCount = 0;
        currentLyricIndex = 0;
        timerTask = newTimerTask();
        mTimer.schedule(timerTask, 0, 200);
        playStatus = PlayStatusPlaying;
    }

    /**
     * Only sets the flag; the timer keeps firing, but the ticks do nothing.
     */
    public void pausePlay(){
        playStatus = PlayStatusPaused;
    }

    public void resumePlay(){
        playStatus = PlayStatusPlaying;
    }

    /**
     * After this, startPlay schedules a fresh TimerTask, as a cancelled one cannot run again.
     */
    public void stopPlay() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        playStatus = PlayStatusStoped;
    }

    private TimerTask timerTask;

    private TimerTask newTimerTask() {
        return new TimerTask() {
        @Override
        public void run() {
            // Returning before mTimerCount++ stops the lyric clock while paused.
            if(playStatus == PlayStatusPaused)
                return;

            // The view must be created with an Activity context, because setText has to run on the
            // UI thread.
            Activity activity = (Activity)mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextAnimationModel current = getCurrentLyricModel();
                    if(current != null)
                        setText(current.content);
                }
            });
            mTimerCount++;

        }
    };
    }

    /**
     * Scans forward from the last hit only, so time must never go backwards; startPlay starts the
     * scan over. When nothing matches, null is returned and the shown line stays.
     */
    private TextAnimationModel getCurrentLyricModel(){

        TextAnimationModel model = null;
        // Tick 16 gives 3.2 s. The start is inclusive and the end exclusive, so at exactly 7.5 s a
        // line spanning 3.0 to 7.5 is passed over for the next one.
        float time = mTimerCount * 0.2f;
        for(int i = currentLyricIndex; i< AppGlobal.textAnimationModels.size(); i++){
            model = AppGlobal.textAnimationModels.get(i);
            if(model.startTime <= time && model.endTime > time){
                currentLyricIndex = i;
                return model;
            }
        }

        return null;
    }


}
