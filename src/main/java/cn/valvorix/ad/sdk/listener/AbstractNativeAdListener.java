/*
 * onADLoaded must be implemented. onNoAD is optional, so a subclass that does not override it
 * drops failures silently.
 */
package cn.valvorix.ad.sdk.listener;

import cn.valvorix.ad.sdk.AdItem;

import java.util.List;

/**
 * 原生广告回调，在网络线程上调用。
 */
public abstract class AbstractNativeAdListener {
    public abstract void onADLoaded(List<AdItem> list);

    /** 无广告（1000）或请求失败的错误码。 */
    public void onNoAD(int errorCode) {
    }
}
