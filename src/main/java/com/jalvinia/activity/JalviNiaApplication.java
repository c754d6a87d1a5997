package com.jalvinia.activity;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class JalviNiaApplication extends Application {

    private static JalviNiaApplication instance;

    public boolean buttomShow;
    public boolean isPlaying;
    public boolean loginTag;
    public boolean shareBoolean;
    public boolean fabState;
    public String shareMsg;
    public int currentMusicDetial;
    public String searchWords;
    public int danceMusicCurrentPosition;
    public String TEAM_ID;
    public int currentPosition;
    public boolean homeMusic, collectionMusic, downloadMusic;
    public Map<String, String> downloadCount = new HashMap<>();
    public Map<String, String> downloadMusciCount = new HashMap<>();

    public static JalviNiaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
