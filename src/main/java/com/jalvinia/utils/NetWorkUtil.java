/*
 * Answers connectivity questions from the active network and tells the server that one type of
 * message was read. Each check asks ConnectivityManager again, so the answer holds only at the
 * moment of the call; a missing service or no active network counts as offline. setMsgread sends
 * an asynchronous GET with the session cookie. Only when it gets a response does it send
 * UPDATE_DISCOVER through LocalBroadcastManager.
 */
package com.jalvinia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.squareup.okhttp.Request;

public class NetWorkUtil {

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Both connected and the type must match, so a Wi-Fi network that is still connecting
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 通知服务器某类消息已读
     */
    public static void setMsgread(String type, final Context context) {
        OkHttpUtils.get().url(GlobalContanst.BASE_URL + "/msg/read?type=" + type)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(context))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // An error is only logged and sends no broadcast, so receivers keep their current
                // counts.
                LogUtil.e("setMsgread:" + e);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("setMsgread:" + response);
                // 发现页重新取未读数
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_DISCOVER"));
            }
        });
    }
}
