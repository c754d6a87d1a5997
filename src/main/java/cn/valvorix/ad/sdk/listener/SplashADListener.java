/*
 * Splash callbacks, all empty by default. onADTick receives the remaining milliseconds, and
 * failures are split between onADLoadFail and onNoAD.
 */
package cn.valvorix.ad.sdk.listener;

/**
 * 开屏广告回调。错误码：1000 无广告，2005 权限不足。
 */
public interface SplashADListener {
    default void onADLoadFail(int errorCode) {
    }

    default void onNoAD(int errorCode) {
    }

    default void onADPresent() {
    }

    default void onADClicked() {
    }

    default void onADDismissed() {
    }

    default void onADTick(long millisUntilFinished) {
    }
}
