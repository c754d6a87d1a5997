// Stand-in for UMeng push (com.umeng.message.PushAgent). No UMeng push server is reached from here, so
// register answers onFailure on the main thread, as the SDK does when it cannot reach its server.
// A message arrives through the handler set with setMessageHandler (getMessageHandler().handleMessage),
// the path the SDK hands each message to.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void register(final IUmengRegisterCallback callback) {
        // No device token is ever produced, so onSuccess never runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("no push server", "");
            }
        });
    }
}
