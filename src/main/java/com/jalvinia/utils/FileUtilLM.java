/*
 * Each getter builds its folder under DOWNLOAD_PATH and returns the absolute path, so callers can
 * write into it at once.
 */
package com.jalvinia.utils;

import java.io.File;

/**
 * Folders of the video-creation screens under the app's download folder; each is created on demand.
 */
public class FileUtilLM {

    /** Downloaded camera backgrounds and video intros. */
    public static String getSDDir() {
        return dir("cache");
    }

    /** Composed videos (intro + video, frame burnt in). */
    public static String getVideoSDDir() {
        return dir("compose");
    }

    /** Recorded takes (drafts). */
    public static String getCameraOutPath() {
        return dir("camera");
    }

    private static String dir(String name) {
        File dir = new File(GlobalContanst.DOWNLOAD_PATH, name);
        // mkdirs runs on every call and its result is not checked, so the path is returned whether
        // or not the folder could be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
