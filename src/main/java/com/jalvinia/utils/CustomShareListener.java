/*
 * Reports the outcome of a social share as toasts by implementing the share SDK's start, result,
 * error and cancel callbacks. Each callback gets its context through context(), which prefers the
 * activity while it is still alive and otherwise falls back to the application context. On a
 * result, the application-wide shareBoolean flag chooses the path: either a long toast showing
 * shareMsg with an icon, followed by a local UPDATE_MY_PROFILE broadcast, or a plain success
 * toast.
 */
package com.jalvinia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so a pending share callback does not keep it alive; once it is
 * collected, get() returns null and the toasts built here use the application context instead.
 */
public class CustomShareListener implements UMShareListener {
    private WeakReference<Activity> mActivity;

    public CustomShareListener(Activity activity){
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Called afresh in every callback instead of being cached, so an activity collected between
     * callbacks is noticed when each toast is built.
     */
    private Context context() {
        Activity activity = mActivity.get();
        return activity != null ? activity : JalviNiaApplication.getInstance().getApplicationContext();
    }

    @Override
    public void onStart(SHARE_MEDIA shareMedia){
        StringUtil.showToast(context(), "正在跳转...");
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        if (JalviNiaApplication.getInstance().shareBoolean) {
            Toast mToast = Toast.makeText(context(), JalviNiaApplication.getInstance().shareMsg, Toast.LENGTH_LONG);
            // The toast's default view is treated as a LinearLayout; switching it to horizontal
            // and inserting the icon at index 0 puts the image to the left of the message text.
            LinearLayout toastView = (LinearLayout) mToast.getView();
            toastView.setOrientation(LinearLayout.HORIZONTAL);
            ImageView imageCodeProject = new ImageView(JalviNiaApplication.getInstance().getApplicationContext());
            imageCodeProject.setPadding(10, 0, 32, 0);

            imageCodeProject.setImageResource(R.mipmap.jifen);
            toastView.addView(imageCodeProject, 0);
            mToast.show();

            Intent mIntent = new Intent("UPDATE_MY_PROFILE");
            //发送广播
            LocalBroadcastManager.getInstance(context()).sendBroadcast(mIntent);
        } else {
            StringUtil.showToast(context(), "分享成功");
        }

    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(context(),"分享失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(context(),"分享取消",Toast.LENGTH_SHORT).show();
    }
}
