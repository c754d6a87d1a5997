/*
 * Banner callbacks as empty hooks. A subclass overrides only the events it cares about, and any
 * event it does not override is ignored.
 */
package cn.valvorix.ad.sdk.listener;

/**
 * 横幅广告回调，在主线程上调用。
 */
public abstract class AbstractBannerADListener {
    public void onADReceiv() {
    }

    public void onNoAD(int errorCode) {
    }

    public void onADClosed() {
    }

    public void onADOpenOverlay() {
    }

    public void onADCloseOverlay() {
    }

    public void onADLeftApplication() {
    }
}
