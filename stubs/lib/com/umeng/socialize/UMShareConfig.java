// Stand-in for UMeng share (com.umeng.socialize.UMShareConfig): options handed to UMShareAPI.setShareConfig.
package com.umeng.socialize;

public class UMShareConfig {
    /**
     * Stored only; getPlatformInfo in this stub never reads it.
     */
    boolean needAuthOnGetUserInfo;

    /** Whether getPlatformInfo authorizes again before reading the profile. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
