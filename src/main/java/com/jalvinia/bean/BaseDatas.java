/*
 * A reply holder whose code and data are public fields read directly, while msg and the
 * show_invite flag are private and exposed only by getters.
 */
package com.jalvinia.bean;

/**
 * 通用返回：code（0 成功）、msg，data 里是否显示邀请码
 */
public class BaseDatas {

    public int code;
    private String msg;
    public DataEntity data;

    public String getMsg() {
        return msg;
    }

    public static class DataEntity {
        private boolean show_invite;

        public boolean isShow_invite() {
            return show_invite;
        }
    }
}
