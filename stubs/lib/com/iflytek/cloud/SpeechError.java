// Stand-in for iFlytek speech (com.iflytek.cloud.SpeechError): an error of the speech engine.
package com.iflytek.cloud;

/**
 * Carries an engine error code; its description is the exception message.
 */
public class SpeechError extends Exception {
    /** No speech component on the device. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
