/*
 * Holds the reply to a registration request: errno and msg as text, a boolean response and a
 * version string, each set and read through plain accessors. Unlike the BaseData subclasses, it
 * declares these fields itself, so errno is compared as a String.
 */
package com.jalvinia.bean;

import java.io.Serializable;

/**
 * 注册返回数据
 */
public class RegisterData implements Serializable{

    public String errno;
    public String msg;
    public boolean response;
    public String version;

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isResponse() {
        return response;
    }

    public String getVersion() {
        return version;
    }
}
