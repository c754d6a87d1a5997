/*
 * Callback pair for a download-link lookup: one URL on success, or a failure with no detail.
 */
package cn.valvorix.ad.sdk.dl;

/**
 * DownloadAD.getDownloadInfo 的结果：下载链接，或失败。
 */
public interface DownloadInfoListener {
    void onSuccess(String url);

    void onFailed();
}
