/*
 * Passes each page title that the WebView reports to a MessageCallback; null titles are skipped,
 * and with a null callback the titles are dropped.
 */
package cn.valvorix.ad.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 落地页的 WebChromeClient：把网页标题交给 MessageCallback。
 */
public class AdWebChromeClient extends WebChromeClient {
    private MessageCallback callback;

    public AdWebChromeClient(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (callback != null && title != null) {
            callback.onMessage(title);
        }
    }

    /**
     * onMessage is only called with a non-null title.
     */
    public interface MessageCallback {
        void onMessage(String title);
    }
}
