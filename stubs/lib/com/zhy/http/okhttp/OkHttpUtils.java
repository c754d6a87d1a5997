// Stand-in for okhttputils (com.zhy.http.okhttp, OkHttp 2 line) OkHttpUtils: entry point of the request
// builders, holding the one shared OkHttp 2 client.
package com.zhy.http.okhttp;

import com.squareup.okhttp.OkHttpClient;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

public class OkHttpUtils {

    private static OkHttpUtils sInstance;

    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** A GET request; params are appended to the url. */
    public static OkHttpRequestBuilder get() {
        // The library returns GetBuilder here and PostFormBuilder from post(); here both are one
        // class.
        return new OkHttpRequestBuilder(false);
    }

    /** A POST request; params are sent as a form-urlencoded body. */
    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder(true);
    }
}
