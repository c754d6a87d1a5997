// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushMessage): one push message as PushMessageReceiver gets it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    /**
     * Only these four values are kept; the SDK's message also carries messageId, title,
     * description and more.
     */
    private String content;
    private int passThrough;
    private boolean arrived;
    private HashMap<String, String> extra = new HashMap<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
    }

    /** 1: pass-through message, 0: notification message. */
    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    /** True when a notification was shown, false when it was clicked. */
    public boolean isArrivedMessage() {
        return arrived;
    }

    public void setArrivedMessage(boolean arrived) {
        this.arrived = arrived;
    }
}
