/*
 * Holds the reply to a video upload: errno, msg and version as strings, beside an UploadVideo in
 * response. UploadVideo carries the video id and its status text, all through plain accessors.
 */
package com.jalvinia.bean;

import java.io.Serializable;

public class UploadVideoData implements Serializable {


    /**
     * errno : 2
     * msg :
     * response : {"video_id":10,"video_status":"TRANSCODE_FAIL","video_status_msg":""}
     */

    public String errno;
    public String msg;
    public String version;
    public UploadVideo response;

    /**
     * errno is text, so the sample value 2 arrives as "2" and must be compared as a string, not an
     * int.
     */
    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setResponse(UploadVideo response) {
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

    public UploadVideo getResponse() {
        return response;
    }

    public static class UploadVideo {
        /**
         * video_id : 10
         * video_status : TRANSCODE_FAIL
         * video_status_msg :
         */

        public int video_id;
        /**
         * video_status is a String, such as TRANSCODE_FAIL in the sample, so a check must compare
         * it with equals against the exact text. video_status_msg may be empty, as the sample
         * shows.
         */
        public String video_status;
        public String video_status_msg;

        public void setVideo_id(int video_id) {
            this.video_id = video_id;
        }

        public void setVideo_status(String video_status) {
            this.video_status = video_status;
        }

        public void setVideo_status_msg(String video_status_msg) {
            this.video_status_msg = video_status_msg;
        }

        public int getVideo_id() {
            return video_id;
        }

        public String getVideo_status() {
            return video_status;
        }

        public String getVideo_status_msg() {
            return video_status_msg;
        }
    }
}
