/*
 * Routes WebView navigation for ad pages: http, https and bundled-asset URLs load in the WebView
 * as usual, while any other scheme is handed to an outside activity through an ACTION_VIEW intent.
 * shouldOverrideUrlLoading spots such links and calls onPageStarted directly, so the launch code
 * lives in one place and also runs when the WebView itself reports a page start with such a URL.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.valvorix.ad.sdk.util.Logger;

public class AdWebViewClient extends WebViewClient {
    /**
     * Used only to start the outside activity; it must be non-null before any non-web URL arrives.
     */
    private Activity activity;
    
    public AdWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String lower = url.toLowerCase();
        if (!lower.startsWith("http") && !lower.startsWith("file:///android_asset")) {
            // Hand the link to an outside app and keep the WebView on the current page.
            onPageStarted(view, url, null);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Scheme checks are case-insensitive; the URL itself is launched as it is.
        String lower = url.toLowerCase();
        if (!lower.startsWith("http") && !lower.startsWith("https")
            && !lower.startsWith("file:///android_asset")) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector keeps the intent implicit, so the system
                // picks a browsable handler by the URL's scheme.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.e(e, "error: "+e.getMessage());
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

    }
}
