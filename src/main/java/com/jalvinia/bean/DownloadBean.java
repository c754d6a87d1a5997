/*
 * errno is a string, so a success check must compare text. The address sits one level down, and
 * response may be null.
 */
package com.jalvinia.bean;

/**
 * 下载地址：{errno, msg, response:{url}}
 */
public class DownloadBean {
    public String errno;
    public String msg;
    public ResponseEntity response;

    public String getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public ResponseEntity getResponse() {
        return response;
    }

    public static class ResponseEntity {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
