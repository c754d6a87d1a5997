// Stand-in for Tencent ads (com.qq.e.comm.util.AdError): why an ad request failed.
package com.qq.e.comm.util;

public class AdError {
    /** No ad to serve for the request. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
