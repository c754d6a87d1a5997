/*
 * Callbacks that a push channel uses to report registration, unregistration, alias results,
 * incoming and custom messages, clicks and resume or pause to the app.
 */
package com.jalvinia.lmpush;

import android.content.Context;

public interface PushInterface {
    void onRegister(Context context, String regId);
    void onUnRegister(Context context);
    void onAlias(Context context, String alias);

    void onMessage(Context context, Message message);
    void onCustomMessage(Context context, Message message);

    void onResume(Context context);
    void onPaused(Context context);
    void onMessageClicked(Context context, Message message);
}
