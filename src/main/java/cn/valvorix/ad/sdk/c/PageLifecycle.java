/*
 * Contract between a host Activity and a page object: the host attaches itself and forwards its
 * lifecycle callbacks, and being Parcelable lets the page go into an Intent or Bundle.
 */
package cn.valvorix.ad.sdk.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public interface PageLifecycle extends Parcelable {
    Activity getActivity();

    void setActivity(Activity activity);

    void attachContext(Context context);

    void onCreate(@Nullable Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();
}
