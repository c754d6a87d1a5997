// Stand-in for UMeng share and sign-in (com.umeng.socialize.UMShareAPI). No platform client (WeChat, QQ)
// and no platform SDK exist on this machine, so every share and sign-in ends in onError, on the main
// thread, after onStart, as the real SDK answers when the platform app is missing.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** Action code of getPlatformInfo in UMAuthListener callbacks. */
    static final int ACTION_GET_PROFILE = 2;
    static final String NOT_INSTALLED = "没有安装应用";

    private static UMShareAPI instance;
    private static Map<String, String> testPlatformInfo;

    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Tests only: the profile the platform answers to getPlatformInfo through onComplete; null (the
     * default) gives onError, as without the platform app. Tests set it back to null when done.
     */
    public static void setTestPlatformInfo(Map<String, String> info) {
        testPlatformInfo = info == null ? null : new HashMap<>(info);
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * The activity and the needAuthOnGetUserInfo option are ignored; no authorization step runs
     * before the answer.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> info = testPlatformInfo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (info != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(info));
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE, new Throwable(NOT_INSTALLED));
                }
            }
        });
    }

    /** Results of platform apps; none is ever started here, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void share(final SHARE_MEDIA platform, final UMShareListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                // onResult and onCancel never come from this stub.
                listener.onError(platform, new Throwable(NOT_INSTALLED));
            }
        });
    }
}
