// Stand-in for okhttputils (com.zhy.http.okhttp, OkHttp 2 line) RequestCall: sends one built request
// asynchronously and reports to the callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** A response status outside 2xx is reported to onError. */
    public void execute(final StringCallback callback) {
        // The library's RequestCall also offers per-call timeouts, cancel() and a blocking
        // execute(); this stub only enqueues on the shared client.
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                error(main, callback, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("request failed, response code: " + response.code());
                    }
                    final String body = response.body().string();
                    if (callback != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body);
                            }
                        });
                    }
                } catch (IOException e) {
                    error(main, callback, e);
                }
            }
        });
    }

    private void error(Handler main, final StringCallback callback, final Exception e) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
