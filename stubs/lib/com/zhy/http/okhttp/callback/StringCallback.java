// Stand-in for okhttputils (com.zhy.http.okhttp, OkHttp 2 line) StringCallback: the response body as a
// String, or the error; both called on the main thread.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class StringCallback {

    /**
     * The library's callback also has onBefore, onAfter and inProgress hooks; this stub has only
     * these two.
     */
    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
