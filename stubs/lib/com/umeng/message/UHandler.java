// Stand-in for UMeng push (com.umeng.message.UHandler): what the SDK hands each arriving message to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage msg);
}
