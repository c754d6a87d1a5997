// Stand-in for iFlytek speech (com.iflytek.cloud.SpeechConstant): parameter names of the recognizer.
package com.iflytek.cloud;

/**
 * Names the recognizer parameter keys.
 */
public class SpeechConstant {
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String RESULT_TYPE = "result_type";
}
