/*
 * Holds an update-check reply. The outer class carries errno, error and version as strings and an
 * UpdateInfo in response. UpdateInfo stores the offered version as an int, a pack string, an md5
 * string, a force flag, and update and notice texts, all set and read without checks.
 */
package com.jalvinia.bean;

import java.io.Serializable;

/**
 * 检查更新
 */
public class UpdateData implements Serializable{

    public String errno;
    /**
     * This reply uses error where the other reply classes here use msg, so code that reads msg
     * from every reply class would miss it.
     */
    public String error;
    public String version;
    public UpdateInfo response;

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setResponse(UpdateInfo response) {
        this.response = response;
    }

    public String getErrno() {
        return errno;
    }

    public String getError() {
        return error;
    }

    public String getVersion() {
        return version;
    }

    public UpdateInfo getResponse() {
        return response;
    }

    public static class UpdateInfo {

        /**
         * This int version is distinct from the outer String version of the same name.
         * getResponse().getVersion() returns the int, while getVersion() on the outer class
         * returns the String.
         */
        public int version;
        public String pack;
        public String md5;
        public boolean force;
        public String update;
        public String notice;

        public void setVersion(int version) {
            this.version = version;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setForce(boolean force) {
            this.force = force;
        }

        public void setUpdate(String update) {
            this.update = update;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public int getVersion() {
            return version;
        }

        public String getPack() {
            return pack;
        }

        public String getMd5() {
            return md5;
        }

        public boolean isForce() {
            return force;
        }

        public String getUpdate() {
            return update;
        }

        public String getNotice() {
            return notice;
        }
    }
}
