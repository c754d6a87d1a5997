// Stand-in for UMeng share (com.umeng.socialize.shareboard.SnsPlatform): one entry of the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    /**
     * No mIcon or mGrayIcon fields, unlike the SDK's SnsPlatform.
     */
    public String mKeyword;
    public String mShowWord;
    /** Null for a custom button added with ShareAction.addButton. */
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(String keyword, String showWord, SHARE_MEDIA platform) {
        mKeyword = keyword;
        mShowWord = showWord;
        mPlatform = platform;
    }
}
