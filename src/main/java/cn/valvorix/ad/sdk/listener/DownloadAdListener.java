/*
 * Only onADLoaded is required. onNoAD and onADLoadFail default to doing nothing, so a failure goes
 * unnoticed unless they are overridden.
 */
package cn.valvorix.ad.sdk.listener;

import cn.valvorix.ad.sdk.DownloadItem;

import java.util.List;

/**
 * 下载类广告回调，在网络线程上调用。错误码：1000 无广告，2005 权限不足。
 */
public interface DownloadAdListener {
    void onADLoaded(List<DownloadItem> items);

    default void onNoAD(int errorCode) {
    }

    default void onADLoadFail(int errorCode) {
    }
}
