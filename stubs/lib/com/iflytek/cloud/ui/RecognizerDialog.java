// Stand-in for iFlytek speech (com.iflytek.cloud.ui.RecognizerDialog): dictation dialog. There is no speech
// engine on this machine, so the engine start answers the InitListener with an error code and show()
// answers the RecognizerDialogListener's onError, on the main thread.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;

/**
 * Never recognizes speech: construction posts ERROR_COMPONENT_NOT_INSTALLED to the InitListener
 * and show() posts that error to the listener, both on the main thread, while parameters are only
 * stored.
 */
public class RecognizerDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(SpeechError.ERROR_COMPONENT_NOT_INSTALLED);
                }
            });
        }
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final RecognizerDialogListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(new SpeechError(SpeechError.ERROR_COMPONENT_NOT_INSTALLED, "没有安装语音组件"));
            }
        });
    }
}
