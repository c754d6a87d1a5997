/*
 * Holds a sign-in reply. point is an int, so an unset value reads 0.
 */
package com.jalvinia.bean;

/**
 * 签到结果（code 200 为成功）
 */
public class SignData {

    private int code;
    private String msg;
    private int point;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public int getPoint() { return point; }
}
