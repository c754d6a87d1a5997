/*
 * A single static slot, shared app-wide, holding one push message.
 */
package com.jalvinia.lmpush;

import com.umeng.message.entity.UMessage;

/**
 * 友盟推送：最近一条显示出来的通知消息（点击或清除通知后置空）
 */
public class MyNotificationService {

    public static UMessage oldMessage;
}
