/*
 * Holds a reply whose response is a Score with two ints, add and points. errno, msg and version
 * sit beside it as strings, and the class declares them itself rather than extending BaseData.
 */
package com.jalvinia.bean;

import java.io.Serializable;

public class ScoreData implements Serializable {

    private String errno;
    private String msg;
    private String version;
    private Score response;

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setResponse(Score response) {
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

    public Score getResponse() {
        return response;
    }

    /**
     * In the sample, add and points are both 30. They are separate fields, and nothing here adds
     * add into points, so a caller wanting a running total reads points as given.
     */
    public static class Score {
        /**
         * add : 30
         * points : 30
         */

        private int add;
        private int points;

        public void setAdd(int add) {
            this.add = add;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public int getAdd() {
            return add;
        }

        public int getPoints() {
            return points;
        }
    }
}
