// Stand-in for UMeng share (com.umeng.socialize.bean.SHARE_MEDIA): the platforms the app shares to and signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The SDK's enum has many more platforms, such as SINA.
     */
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    /** Name shown on the share board. */
    public String getShowWord() {
        return showWord;
    }
}
