// Stand-in for iFlytek speech (com.iflytek.cloud.InitListener): result of starting the engine (0 = success).
package com.iflytek.cloud;

/**
 * Receives the start result code.
 */
public interface InitListener {
    void onInit(int code);
}
