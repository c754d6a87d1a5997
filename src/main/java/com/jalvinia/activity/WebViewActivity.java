/*
 * Loads the page named in the intent into a WebView. The chrome client mirrors loading progress
 * into the progress bar and the page title into the toolbar. afterBackClick steps back through web
 * history first, while the toolbar back icon leaves at once. The share icon builds a share card
 * from the stored URL, the shown title and the intent's thumbnail and description, then opens a
 * panel with three platforms.
 */
package com.jalvinia.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.utils.CustomShareListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 网页：打开 web_view_url；viewFlag 为 true 时可分享（缩略图 web_thumb，描述 intro）。
 */
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.right_icon)
    ImageView rightIcon;
    @ViewInject(R.id.web_view)
    WebView mWebView;
    @ViewInject(R.id.progress)
    ProgressBar mProgressBar;
    /**
     * Set once from the intent and not updated when the user follows links, so sharing always
     * sends the first page.
     */
    String url;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web_view);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("web_view_url");
        rightIcon.setVisibility(getIntent().getBooleanExtra("viewFlag", false) ? View.VISIBLE : View.GONE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible until progress reaches 100, then hides.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This toolbar text is also the share title, so sharing before the title arrives
                // uses whatever the toolbar shows.
                toolBarTitle.setText(title);
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public boolean afterBackClick() {
        // Returns true when the press was spent going back in web history, and false when there is
        // no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                // The toolbar icon closes the screen at once, without stepping back through web
                // history.
                finish();
                break;
            case R.id.right_icon:
                UMWeb web = new UMWeb(url);
                web.setTitle(toolBarTitle.getText().toString());
                // The thumbnail and description are read from the intent at tap time, not stored
                // when the screen opens.
                web.setThumb(new UMImage(this, getIntent().getStringExtra("web_thumb")));
                web.setDescription(getIntent().getStringExtra("intro"));
                new ShareAction(this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                        .setCallback(new CustomShareListener(this)).open();
                break;
        }
    }
}
