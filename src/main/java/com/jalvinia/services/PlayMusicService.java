/*
 * Keeps at most one MediaPlayer: each play request releases the previous player, prepares the new
 * source asynchronously and starts it once ready. Commands arrive through onStartCommand or
 * through the receiver registered in onCreate, and both lead into play, toggle and stop. While
 * playing, a main-thread Runnable broadcasts the position every second. It is removed whenever
 * playback pauses, completes or is released. setPlaying mirrors the state into the shared
 * application flag isPlaying.
 */
package com.jalvinia.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;

/**
 * 播放一首歌（网络地址或本地文件）。
 * 启动参数 playUrl、musicName；action 为空或 "action_play" 播放，"action_pause" 暂停/继续，
 * "action_stop" 停止。全局广播 ACTION_PLAY_MUSIC 暂停/继续，ACTION_STOP_MUSIC 停止。
 * 发出全局广播 PROGRESS_BAR_VIEW（缓冲完成）、TOTAL_TIME（"TOTAL_TIME" 毫秒）、
 * CURRENT_TIME（"currentTime" 毫秒，每秒一次）。
 */
public class PlayMusicService extends Service {

    private MediaPlayer player;
    /**
     * True only between onPrepared and release. toggle and tick leave the player alone outside
     * that window, so a player that is still preparing is never paused or queried.
     */
    private boolean prepared;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-posts itself only while a prepared player exists, so clearing prepared or nulling player
     * also ends the loop.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                Intent intent = new Intent(GlobalContanst.CURRENT_TIME);
                intent.putExtra("currentTime", player.getCurrentPosition());
                sendBroadcast(intent);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GlobalContanst.ACTION_PLAY_MUSIC.equals(intent.getAction())) {
                toggle();
            } else if (GlobalContanst.ACTION_STOP_MUSIC.equals(intent.getAction())) {
                stop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalContanst.ACTION_PLAY_MUSIC);
        filter.addAction(GlobalContanst.ACTION_STOP_MUSIC);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls through every branch below and does nothing.
        String action = intent == null ? null : intent.getAction();
        if ("action_pause".equals(action)) {
            toggle();
        } else if ("action_stop".equals(action)) {
            stop();
        } else if (intent != null) {
            // Any other action, including none, counts as play. A missing playUrl just stops the
            // current song, because play releases it before checking the url.
            play(intent.getStringExtra("playUrl"), intent.getStringExtra("musicName"));
        }
        // Not sticky: if the process is killed, the service is not recreated to resume the song.
        return START_NOT_STICKY;
    }

    private void play(String url, String name) {
        // Releasing first removes the old player and its tick before the new player exists, so two
        // songs never overlap.
        release();
        if (url == null) {
            return;
        }
        LogUtil.e("PlayMusicService-play:" + name + " " + url);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Start and the broadcasts happen only here. Listeners therefore get
                // PROGRESS_BAR_VIEW and TOTAL_TIME once per song, before the first CURRENT_TIME,
                // which the posted tick sends at once.
                prepared = true;
                mp.start();
                setPlaying(true);
                sendBroadcast(new Intent(GlobalContanst.PROGRESS_BAR_VIEW));
                Intent total = new Intent(GlobalContanst.TOTAL_TIME);
                total.putExtra("TOTAL_TIME", mp.getDuration());
                sendBroadcast(total);
                handler.post(tick);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // prepared stays true after completion, so a later toggle can call start() and
                // play the finished song again.
                setPlaying(false);
                handler.removeCallbacks(tick);
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A source that cannot be set or prepared releases the player at once and clears the
            // playing flag.
            stop();
        }
    }

    private void toggle() {
        if (player == null || !prepared) {
            return;
        }
        // Each branch keeps the player, the shared flag and the tick in step. Posting tick on
        // resume sends a position broadcast immediately rather than a second later.
        if (player.isPlaying()) {
            player.pause();
            setPlaying(false);
            handler.removeCallbacks(tick);
        } else {
            player.start();
            setPlaying(true);
            handler.post(tick);
        }
    }

    private void stop() {
        release();
        setPlaying(false);
    }

    private void release() {
        handler.removeCallbacks(tick);
        if (player != null) {
            // stop() throws IllegalStateException in states such as idle or preparing; catching it
            // lets release() run in every state.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // 尚未准备好
            }
            player.release();
            player = null;
        }
        // Cleared even when there was no player, so toggle stays a no-op until the next prepare.
        prepared = false;
    }

    private void setPlaying(boolean playing) {
        // The shared flag is written only when an application instance exists; otherwise the call
        // does nothing.
        JalviNiaApplication app = JalviNiaApplication.getInstance();
        if (app != null) {
            app.isPlaying = playing;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        // Unregistered after stopping playback, pairing the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
