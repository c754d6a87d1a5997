/*
 * Base for pages that run inside a host Activity. The host is stored through setActivity, and
 * every lifecycle callback has an empty default, so subclasses override only the callbacks they
 * need. setContentView, findViewById, startActivity and finish forward to the host. Until the host
 * is set they do nothing, and findViewById returns null.
 */
package cn.valvorix.ad.sdk.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class BaseAdActivity implements Parcelable, PageLifecycle {
    /**
     * Stays null until setActivity is called, which is why each forwarding helper checks it on
     * every call.
     */
    protected Activity activity;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void attachContext(Context context) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    public void setContentView(int resId) {
        if (activity != null) {
            activity.setContentView(resId);
        }
    }

    public View findViewById(int id) {
        if (activity != null) {
            return activity.findViewById(id);
        }
        return null;
    }

    public void startActivity(Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing: the host Activity reference is never parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
