/*
 * Runs an ad landing page inside a host Activity that drives this page object. onCreate inflates
 * the layout, wires the title bar and a WebView, then handleIntent chooses what to show from the
 * intent action. Ad actions either forward to a notification PendingIntent, load web or asset URLs
 * in the WebView, or hand other schemes to the system VIEW intent. Notification actions first
 * record exposure and click on an AdItem parsed from JSON. Page titles from the chrome client
 * reach the title view through a Handler. Every view and activity call goes through getActivity(),
 * so setActivity must run before onCreate.
 */
package cn.valvorix.ad.sdk.c;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valvorix.ad.sdk.AdItem;
import cn.valvorix.ad.sdk.AdWebChromeClient;
import cn.valvorix.ad.sdk.AdWebViewClient;
import cn.valvorix.ad.sdk.SdkContext;
import cn.valvorix.ad.sdk.net.ResourceRequestService;
import cn.valvorix.ad.sdk.util.JSONUtils;
import cn.valvorix.ad.sdk.util.Logger;
import cn.valvorix.ad.sdk.util.Utils;
import cn.valvorix.sdk.ad.R;

import org.json.JSONObject;

public class AdActivity extends BaseAdActivity {
    WebView webView;
    LinearLayout mainContent;
    ImageButton backButton;
    TextView titleView;
    Handler handler;

    /**
     * Builds a new instance without reading the Parcel, which matches writeToParcel writing
     * nothing. The new page has no host Activity until setActivity is called on it.
     */
    public static final Parcelable.Creator<AdActivity> CREATOR = new Parcelable.Creator<AdActivity>() {
        @Override
        public AdActivity createFromParcel(Parcel source) {
            return new AdActivity();
        }

        @Override
        public AdActivity[] newArray(int size) {
            return new AdActivity[size];
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getActivity().setContentView(R.layout.ad_max_activity_app);
        getActivity().getWindow().getDecorView().setBackgroundColor(Color.parseColor("#ffffff"));
        // The no-argument Handler binds to the Looper of the thread running onCreate, so the title
        // view is only changed on that thread. It reacts only to what 50, the same code the title
        // callback below puts on its message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 50: {
                        String title = msg.obj.toString();
                        if (title != null) {
                            titleView.setText(title);
                        }
                    }
                    break;
                }
            }
        };
        // These lookups find the views only because the layout was set above; findViewById returns
        // null while no host Activity is set.
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        titleView = (TextView) findViewById(R.id.tv_title_lp);
        backButton = (ImageButton) findViewById(R.id.ib_back_lp);
        webView = (WebView) findViewById(R.id.wv_ad_lp);
        // The title callback does not touch the view itself. It wraps the title in a pooled
        // Message and leaves the update to the Handler.
        webView.setWebChromeClient(new AdWebChromeClient(new AdWebChromeClient.MessageCallback() {
            @Override
            public void onMessage(String title) {
                Message msg = Message.obtain();
                msg.obj = title;
                msg.what = 50;
                handler.sendMessage(msg);
            }
        }));
        webView.setWebViewClient(new AdWebViewClient(getActivity()));
        Utils.setDefaultWebSettings(webView);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The file name is the text after the last slash, so a URL ending in /dir/app.apk
                // gives app.apk. A query string stays part of the name, and a URL that ends in a
                // slash gives an empty name.
                final String fileName = url.substring(url.lastIndexOf('/') + 1);
                // On Wi-Fi the download starts at once. On any other connection the same download
                // call is made from the dialog's click listener instead.
                if (Utils.isWifiConnected(getActivity())) {
                    Utils.downloadApk(getActivity(), fileName, fileName, "", url);
                    Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_LONG).show();
                } else {
                    Utils.showYesNoDialog(getActivity(), R.drawable.ad_max_notification_small, "下载文件", "是否下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Utils.downloadApk(getActivity(), fileName, fileName, "", url);
                            Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host Activity directly rather than stepping back through the
                // WebView history.
                getActivity().finish();
            }
        });
        handleIntent();
    }

    /**
     * An empty or unrecognised action matches no branch, so nothing is loaded and the page stays
     * open.
     */
    private void handleIntent() {
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && (action.equals("action.ad.default")
                || action.equals("action.ad.js")
                || action.equals("action.ad.banner")
                || action.equals("action.ad.interstitial")
                || action.equals("action.ad.native")
                || action.equals("action.ad.splash"))) {
            String url = intent.getStringExtra("extra_ad_url");
            PendingIntent pendingIntent = intent.getParcelableExtra("notification_pending_intent");
            // When a notification PendingIntent is supplied, the page is not shown here. The
            // action and URL go to it as fill-in extras, and the host finishes even when sending
            // throws.
            if (pendingIntent != null) {
                try {
                    Intent newIntent = new Intent();
                    newIntent.putExtra("extra_src_action", action);
                    newIntent.putExtra("extra_ad_url", url);
                    pendingIntent.send(getActivity(), 0, newIntent);
                } catch (Exception e) {
                    Logger.e(e, "error: " + e.getMessage());
                }
                getActivity().finish();
            } else {
                // A URL starting with http, which includes https, or pointing into the app's
                // assets opens in the WebView. Any other scheme, such as market: or tel:, goes to
                // whichever app handles VIEW for it, and this page closes.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("file:///android_asset")) {
                    webView.loadUrl(url);
                } else {
                    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // NEW_TASK lets the target start outside this task, and SINGLE_TOP reuses the
                    // target if it is already on top.
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivity(localIntent);
                    finish();
                }
            }
        } else if (!TextUtils.isEmpty(action) && action.equals("action.ad.notification")) {
            // Any failure in this branch, including malformed JSON, is only logged. finish is
            // skipped in that case, so the page stays open.
            try {
                String alertJson = intent.getStringExtra("extra_ad_item");
                AdItem notificationAd = JSONUtils.parseFrom(new JSONObject(alertJson), AdItem.class);
                notificationAd.onExposured(webView);
                notificationAd.handleClick(webView, null, false);
                String url = notificationAd.getcUrl();
                // When a PendingIntent is present, the raw JSON, the action and the URL are
                // forwarded to it. Otherwise the ad's getcUrl target is opened with VIEW.
                if (intent.hasExtra("notification_pending_intent")) {
                    PendingIntent pendingIntent = intent.getParcelableExtra("notification_pending_intent");
                    Intent newIntent = new Intent();
                    newIntent.putExtra("extra_src_action", action);
                    newIntent.putExtra("extra_ad_item", alertJson);
                    newIntent.putExtra("extra_ad_url", url);
                    pendingIntent.send(getActivity(), 0, newIntent);
                    finish();
                } else {
                    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(localIntent);
                    finish();
                }
            } catch (Exception e) {
                Logger.e(e, "error: " + e.getMessage());
            }
        } else if (!TextUtils.isEmpty(action) && action.equals("action.phan.notification")) {
            // Records exposure and click like the notification branch, but always opens the URL
            // with VIEW and always finishes, even after an exception.
            try {
                String alertJson = intent.getStringExtra("extra_ad_item");
                final AdItem notificationAd = JSONUtils.parseFrom(new JSONObject(alertJson), AdItem.class);
                final long taskid = intent.getLongExtra("extra_phan_taskid", 0L);
                notificationAd.onExposured(webView);
                notificationAd.handleClick(webView, null, false);
                String url = notificationAd.getcUrl();
                Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (SdkContext.DT.getDeviceId() != null) {
                    // The click report is sent only when a device id exists and the task id is
                    // non-zero; 0 is also the default when the extra is missing.
                    if (taskid != 0) {
                        // The network post runs on its own thread so it does not block the UI
                        // thread. Its result is only logged, and the VIEW intent starts without
                        // waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // net is "0" when there is no active network; otherwise it is the
                                // value of getConnectionType as a string.
                                String networkStr = Utils.getActiveNetworkInfo(getActivity()) == null ? "0" : String.valueOf(Utils.getConnectionType(getActivity()));
                                try {
                                    JSONObject jo = new JSONObject()
                                            .put("deviceid", SdkContext.DT.getDeviceId())
                                            .put("net", networkStr)
                                            .put("taskid", taskid);
                                    // The endpoint is the path appended to getDomainBak. isSuccess
                                    // is only logged, and a failed post is never retried.
                                    Logger.d("PUSH_CLICK_POST_RES == " + ResourceRequestService
                                            .postBody(String.format("%s%s", SdkContext.getDomainBak(), "/api/ReportPush.ashx"), jo.toString())
                                            .isSuccess());
                                } catch (Exception e) {
                                    Logger.e(e, "error: " + e.getMessage());
                                }
                            }
                        }).start();
                    }
                }
                startActivity(localIntent);
            } catch (Exception e) {
                Logger.e(e, "error: " + e.getMessage());
            }
            finish();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so a parceled page carries no state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
