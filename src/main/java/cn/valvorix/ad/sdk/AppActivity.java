/*
 * Hosts the ad pages by passing this activity's create, start, resume, pause and destroy calls to
 * one AdActivity page, which builds the screen. On the way up the page runs after super; on the
 * way down it runs before super, so the page always works inside a fully active activity.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.os.Bundle;

import cn.valvorix.ad.sdk.c.AdActivity;
import cn.valvorix.ad.sdk.c.PageLifecycle;

/**
 * 广告落地页的宿主：把 Activity 的生命周期交给页面（AdActivity）。
 * Actions: action.ad.default / js / banner / native / interstitial / splash (extra "extra_ad_url",
 * "notification_pending_intent"), action.ad.notification, action.phan.notification ("extra_ad_item").
 */
public class AppActivity extends Activity {
    private PageLifecycle page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and context are attached before onCreate, so the page has them from its
        // first callback.
        page = new AdActivity();
        page.setActivity(this);
        page.attachContext(this);
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        page.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    protected void onPause() {
        page.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        page.onDestroy();
        super.onDestroy();
    }
}
