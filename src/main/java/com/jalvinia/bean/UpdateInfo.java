/*
 * Holds errno, error and version strings and a nested Result of six private strings; none has
 * accessors.
 */
package com.jalvinia.bean;

public class UpdateInfo {

    private String errno;
    private String error;
    private Result response;
    private String version;


    public static class Result {
        private String version;
        private String pack;
        private String force;
        private String notice;
        private String update;
        private String md5;
    }
}
