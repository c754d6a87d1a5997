package com.jalvinia.utils;

/**
 * 系统参数设置类
 */
public class SysConfig {

    /**
     * 是否为测试环境
     */
    public static final boolean isTestEnvironment = true;

    /**
     * 是否测试
     */
    public static final boolean isTest = true;

    /**
     * 是否开启友盟
     */
    public static final boolean UMengOpen = true;

    /**
     * 是否使用友盟测试区域
     */
    public static final boolean isUMengTest = false;

    /**
     * 是否开启log
     **/
    public static final boolean isShowLog = true;

    /**
     * 是否保存日志到 SD 卡
     */
    public static final boolean isWriteLogToSDcard = false;

    /**
     * 是否上传日志
     */
    public static final boolean isUploadLog = false;

    /**
     * 是否加密
     */
    public static final boolean isEncoded = false;

    /**
     * 是否执行算法计算的方法
     */
    public static final boolean isCalDis = false;

    // 是否使用系统相机
    public static final boolean isSysCamera = true;

    /**
     * 是否加密解密数据库
     */
    public static final boolean isEncodedDB = true;


    /**
     * 是否需要部分请求
     */
    public static final boolean isPart = false;
}
