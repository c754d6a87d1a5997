/*
 * Robolectric tests that drive the ad SDK's native, banner, splash, interstitial and download ads
 * and its landing activity against the server at StandInServer.BASE. AdRoutes records that
 * server's requests by path. Each test starts from AppRun.start() with the recorded hits cleared
 * and a last known GPS position of 31.5, 121.25. The checks expect these values in the lat and lon
 * parameters of impression, click and landing URLs. After AppRun.settle() and main-looper idling
 * in virtual time, the tests assert on request counts and parameters, listener events and views.
 */
package com.jalvinia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valvorix.ad.sdk.AdItem;
import cn.valvorix.ad.sdk.AppActivity;
import cn.valvorix.ad.sdk.BannerView;
import cn.valvorix.ad.sdk.DownloadAD;
import cn.valvorix.ad.sdk.DownloadItem;
import cn.valvorix.ad.sdk.InterstitialAD;
import cn.valvorix.ad.sdk.NativeAD;
import cn.valvorix.ad.sdk.SdkContext;
import cn.valvorix.ad.sdk.SplashAD;
import cn.valvorix.ad.sdk.SplashView;
import cn.valvorix.ad.sdk.dl.DownloadInfoListener;
import cn.valvorix.ad.sdk.listener.AbstractBannerADListener;
import cn.valvorix.ad.sdk.listener.AbstractNativeAdListener;
import cn.valvorix.ad.sdk.listener.DownloadAdListener;
import cn.valvorix.ad.sdk.listener.InterstitialADListener;
import cn.valvorix.ad.sdk.listener.SplashADListener;
import cn.valvorix.sdk.ad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AdRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK (cn.valvorix.ad.sdk) against the stand-in's ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private Activity activity;
    /**
     * Listener callbacks in arrival order. The list is compared as a whole string, so an extra or
     * reordered event fails the test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = AppRun.start();
        // Counts asserted later are totals since this clear; for example, exactly one impression
        // after the first banner load.
        AdRoutes.hits.clear();
        // the device's last known position, for the lat/lon macros
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // These values print exactly as "31.5" and "121.25", which the string comparisons below
        // rely on.
        here.setLatitude(31.5);
        here.setLongitude(121.25);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Returns the newest request to the path and fails with the path in the message when there was
     * none.
     */
    private static StandInServer.Request last(String path) {
        List<StandInServer.Request> hits = AdRoutes.hits(path);
        assertFalse("no request to " + path, hits.isEmpty());
        return hits.get(hits.size() - 1);
    }

    /**
     * Sends a down at (x, y) at time 0 and an up 10 ms later at (x + 2, y + 3). For example,
     * touch(row, 100, 200) makes the click report carry down_x 100 and up_y 203.
     */
    private static void touch(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + 2, y + 3, 0));
    }

    /** Job 1: the player's recommended list — NativeAD loads AdItems; impression and click reported with macros; click opens the landing page. */
    @Test
    public void nativeAdInPlayersList() throws Exception {
        final List<AdItem> loaded = new ArrayList<>();
        NativeAD nativeAD = new NativeAD(activity, "YOUR_KUAIGUO_NATIVE_AD_ID", new AbstractNativeAdListener() {
            @Override
            public void onADLoaded(List<AdItem> lst) {
                loaded.addAll(lst);
            }
        });
        nativeAD.loadAD();
        AppRun.settle();
        // If nothing was loaded, get(0) throws and the test fails here.
        AdItem adItem = loaded.get(0);
        assertEquals("广场舞服装夏季特卖，舞队团购享八折", adItem.getTitle());
        assertEquals(StandInServer.BASE + "/ad/img/1001.png", adItem.getAurl()[0]);

        View row = new View(activity);
        // The order is exposure, then touch, then click: the impression request carries lat, and
        // the click request carries the touch coordinates and lon.
        adItem.onExposured(row);
        touch(row, 100, 200);
        nativeAD.handleClick(row, adItem);
        AppRun.settle();
        assertEquals("31.5", last("/ad/imp").params.get("lat"));
        StandInServer.Request click = last("/ad/clk");
        assertEquals("100", click.params.get("down_x"));
        assertEquals("203", click.params.get("up_y"));
        assertEquals("121.25", click.params.get("lon"));

        AppActivity landing = AppRun.follow(activity, AppActivity.class);
        WebView web = landing.findViewById(R.id.wv_ad_lp);
        assertEquals(StandInServer.BASE + "/ad/landing?adid=1001&lat=31.5&lon=121.25", shadowOf(web).getLastLoadedUrl());
    }

    /** Job 2: BannerView as home and player use it — shows the image, refreshes, opens its landing page, closes. */
    @Test
    public void bannerShowsRefreshesOpensAndCloses() throws Exception {
        BannerView banner = new BannerView(activity, "YOUR_KUAIGUO_BANNER_AD_ID", 2, 480, 72, true);
        banner.setShowClose(true);
        // The test expects exactly one refresh after 120 s of main-looper time, which makes two
        // GetAd.ashx requests in total.
        banner.setRefresh(120, 120);
        banner.setAdListener(new AbstractBannerADListener() {
            @Override
            public void onADReceiv() {
                events.add("receive");
            }

            @Override
            public void onADClosed() {
                events.add("closed");
            }

            @Override
            public void onADOpenOverlay() {
                events.add("open");
            }
        });
        banner.loadAD();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        AppRun.settle();
        ImageView image = (ImageView) banner.getChildAt(0);
        assertNotNull(image.getDrawable());
        // One impression for the first image shown.
        assertEquals(1, AdRoutes.hits("/ad/imp").size());

        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        AppRun.settle();
        assertEquals(2, AdRoutes.hits("/api/GetAd.ashx").size());

        // touch supplies the coordinates the click report carries, and performClick triggers the
        // click itself.
        touch(image, 50, 20);
        image.performClick();
        AppRun.settle();
        assertEquals("50", last("/ad/clk").params.get("down_x"));
        // The banner's landing activity is started with the action and URL extra checked below.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals("action.ad.banner", landing.getAction());
        assertEquals(StandInServer.BASE + "/ad/landing?adid=1001&lat=31.5&lon=121.25", landing.getStringExtra("extra_ad_url"));

        // Child 1 is treated as the close button, present because setShowClose(true) was called.
        // After it closes the banner, 300 s of idling brings no further GetAd.ashx request.
        banner.getChildAt(1).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        AppRun.settle();
        assertEquals(2, AdRoutes.hits("/api/GetAd.ashx").size());
        // Two receives (the first load and the refresh), then open from the click, then closed.
        assertEquals("[receive, receive, open, closed]", events.toString());
    }

    /**
     * Counts the splash callbacks that hand over to the next screen; each test expects exactly
     * one.
     */
    private int wentMain;

    private void goMain() {
        wentMain++;
    }

    /** Job 3: the README's calls for splash, interstitial and download ads, as written. */
    @Test
    public void splashInterstitialAndDownloadAdsForACaller() throws Exception {
        FrameLayout splashContainer = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(splashContainer);
        View adView = new View(activity);

        // --- the README's snippet ---
        new SplashAD(activity, splashContainer, "YOUR_KUAIGUO_SPLASH_AD_ID", new SplashADListener() {
            @Override
            public void onADDismissed() {
                goMain();
            }

            @Override
            public void onNoAD(int errorCode) {
                goMain();
            }
        });

        // Declared final so the listener can call show() on this same instance when the ad
        // arrives.
        final InterstitialAD interstitialAD = new InterstitialAD(activity, "YOUR_KUAIGUO_INTERSTITIAL_AD_ID");
        interstitialAD.setADListener(new InterstitialADListener() {
            @Override
            public void onADReceive() {
                interstitialAD.show();
            }
        });
        // show() runs inside onADReceive once the load completes during settle.
        interstitialAD.loadAD();

        new DownloadAD(activity, "YOUR_KUAIGUO_DOWNLOAD_AD_ID", new DownloadAdListener() {
            @Override
            public void onADLoaded(List<DownloadItem> items) {
                // The item's only id keys the exposure, the download-info request and the status
                // report.
                final String id = items.get(0).getOnlyID();
                DownloadAD.onExposured(adView, id);
                DownloadAD.getDownloadInfo(id, new DownloadInfoListener() {
                    @Override
                    public void onSuccess(String url) {
                        DownloadAD.reportDownloadStatus(id, DownloadItem.DOWNLOAD_STARTED);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        }).loadAD();
        // --- end of snippet ---

        AppRun.settle();
        // splash: shown, counts down 5 s, then dismissed once
        assertTrue(splashContainer.getChildAt(0) instanceof SplashView);
        assertEquals(0, wentMain);
        // Six seconds of virtual time passes the 5 s countdown. wentMain moving from 0 to 1 shows
        // that exactly one splash callback ran.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(1, wentMain);
        // interstitial: the popup shows the image; its close button closes it
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ib_close_interstitial).performClick();
        assertFalse(popup.isShowing());
        // download: stored, download link fetched (acttype=1), status 1 reported with the click id
        assertEquals("1", last("/ad/dl").params.get("acttype"));
        StandInServer.Request started = last("/ad/track");
        assertEquals("1", started.params.get("status"));
        // The status report carries the click id returned for the download item.
        assertEquals("ck-2001", started.params.get("clickid"));
        // Impressions from this test's splash, interstitial and download ads total 3.
        assertEquals(3, AdRoutes.hits("/ad/imp").size());
    }

    /** Job 4: the landing page — AppActivity hosts AdActivity: loads the URL, shows the page title, hands other schemes to apps, goes back. */
    @Test
    public void landingPage() throws Exception {
        String url = StandInServer.BASE + "/ad/landing?adid=1001";
        // Built directly with an Intent of the shape the banner test saw: an action plus
        // extra_ad_url.
        Intent intent = new Intent(activity, AppActivity.class).setAction("action.ad.splash").putExtra("extra_ad_url", url);
        AppActivity landing = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        WebView web = landing.findViewById(R.id.wv_ad_lp);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The title callback is invoked by hand, and idling the main looper lets the title view
        // update.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "舞蹈服装特卖");
        ShadowLooper.idleMainLooper();
        assertEquals("舞蹈服装特卖", ((TextView) landing.findViewById(R.id.tv_title_lp)).getText().toString());

        // A page start with a non-http scheme is expected to start an activity whose data string
        // is that URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, "dancesteps://Open?videoId=AbC", null);
        assertEquals("dancesteps://Open?videoId=AbC", shadowOf(landing).getNextStartedActivity().getDataString());

        landing.findViewById(R.id.ib_back_lp).performClick();
        assertTrue(landing.isFinishing());
    }

    /** Branches: no fill reaches onNoAD (banner, and the README's splash); download items expire from the database; status only moves forward. */
    @Test
    public void noFillExpiryAndStatusOrder() throws Exception {
        // With this id the test expects onNoAD with code 1000 and no other banner callback.
        BannerView banner = new BannerView(activity, "NOFILL_AD_ID", 2, 480, 72, false);
        banner.setAdListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(int errCode) {
                events.add("noad " + errCode);
            }
        });
        banner.loadAD();
        AppRun.settle();
        assertEquals("[noad 1000]", events.toString());
        // the README's splash for an id with no ad goes on at once
        FrameLayout splashContainer = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(splashContainer);
        // The splash for a no-fill id reaches a callback without the 5 s countdown: wentMain is 1
        // right after settle, with no looper idling.
        new SplashAD(activity, splashContainer, "NOFILL_AD_ID", new SplashADListener() {
            @Override
            public void onADDismissed() {
                goMain();
            }

            @Override
            public void onNoAD(int errorCode) {
                goMain();
            }
        });
        AppRun.settle();
        assertEquals(1, wentMain);

        final List<DownloadItem> items = new ArrayList<>();
        // The method reference works as the listener only because DownloadAdListener has a single
        // abstract method.
        new DownloadAD(activity, "YOUR_KUAIGUO_DOWNLOAD_AD_ID", items::addAll).loadAD();
        AppRun.settle();
        String id = items.get(0).getOnlyID();
        // FINISHED and then STARTED: the backward step sends no request, so there is one /ad/track
        // hit and the stored status stays FINISHED.
        DownloadAD.reportDownloadStatus(id, DownloadItem.DOWNLOAD_FINISHED);
        DownloadAD.reportDownloadStatus(id, DownloadItem.DOWNLOAD_STARTED);
        AppRun.settle();
        assertEquals(1, AdRoutes.hits("/ad/track").size());
        assertEquals(DownloadItem.DOWNLOAD_FINISHED, SdkContext.dbHelper.getItemByIDFromDB(id).getStatus());

        DownloadItem item = SdkContext.dbHelper.getItemByIDFromDB(id);
        // Setting the expiry just before now makes CheckExpire delete the item, so the lookup
        // returns null.
        item.setExpireTime(System.currentTimeMillis() - 1);
        SdkContext.dbHelper.putItem(item);
        SdkContext.dbHelper.CheckExpire();
        assertNull(SdkContext.dbHelper.getItemByIDFromDB(id));
    }
}
