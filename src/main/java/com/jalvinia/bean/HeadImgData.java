/*
 * Holds an avatar reply: errno, msg and version strings, plus one HeadImgEntity carrying three
 * avatar strings, each reached through plain setters and getters.
 */
package com.jalvinia.bean;

/**
 * It doesn't implement Serializable, so writing it with ObjectOutputStream throws
 * NotSerializableException.
 */
public class HeadImgData {

    public String errno;
    public String msg;
    public String version;

    public HeadImgEntity response;

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setResponse(HeadImgEntity response) {
        this.response = response;
    }

    public String getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public String getVersion() {
        return version;
    }

    public HeadImgEntity getResponse() {
        return response;
    }

    /**
     * A static nested class, so it can be built without a HeadImgData; response stays null until
     * setResponse is called.
     */
    public static class HeadImgEntity {
        public String avatar_s;
        public String avatar_m;
        public String avatar_l;

        public void setAvatar_s(String avatar_s) {
            this.avatar_s = avatar_s;
        }

        public void setAvatar_m(String avatar_m) {
            this.avatar_m = avatar_m;
        }

        public void setAvatar_l(String avatar_l) {
            this.avatar_l = avatar_l;
        }

        public String getAvatar_s() {
            return avatar_s;
        }

        public String getAvatar_m() {
            return avatar_m;
        }

        public String getAvatar_l() {
            return avatar_l;
        }
    }
}
