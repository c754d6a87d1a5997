// Stand-in for UMeng push (com.umeng.message.UTrack): the SDK's message statistics. They are reports to
// UMeng's server, which is not here, so each report is only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final String TAG = "UTrack";
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void setClearPrevMessage(boolean clear) {
        // Only logged; previous notifications are not cleared when a new one arrives, as the SDK
        // does with true.
        Log.d(TAG, "clear previous message: " + clear);
    }

    public void trackMsgClick(UMessage msg) {
        Log.d(TAG, "click " + msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.d(TAG, "dismiss " + msg.msg_id);
    }
}
