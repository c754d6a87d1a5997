/*
 * Mutable holder for one push message: an ID, a title, the message text and an extra string, each
 * set and read through plain accessors with no checks.
 */
package com.jalvinia.lmpush;

/**
 * 一条推送消息（PushInterface 回调的参数）
 */
public class Message {

    private String messageID;
    private String title;
    private String message;
    private String extra;

    public String getMessageID() { return messageID; }
    public void setMessageID(String messageID) { this.messageID = messageID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
