/*
 * Every interstitial event is an empty default method, so an implementation overrides just the
 * ones it needs. Failures arrive either as onNoAD or as onADLoadFail, each carrying a code.
 */
package cn.valvorix.ad.sdk.listener;

/**
 * 插屏广告回调。错误码：1000 无广告，2005 权限不足。
 */
public interface InterstitialADListener {
    default void onADReceive() {
    }

    default void onNoAD(int errorCode) {
    }

    default void onADLoadFail(int errorCode) {
    }

    default void onADOpened() {
    }

    default void onADExposure() {
    }

    default void onADClicked() {
    }

    default void onADLeftApplication() {
    }

    default void onADClosed() {
    }
}
