// Stand-in for okhttputils (com.zhy.http.okhttp, OkHttp 2 line) GetBuilder/PostFormBuilder: collects the
// url, headers and params of one request.
package com.zhy.http.okhttp.builder;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class OkHttpRequestBuilder {

    private final boolean post;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public OkHttpRequestBuilder(boolean post) {
        this.post = post;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public OkHttpRequestBuilder addParams(String name, String value) {
        params.put(name, value);
        return this;
    }

    /**
     * One build() stands for both the library's GetBuilder and PostFormBuilder: the post flag
     * picks a form body, else params become query parameters of the url.
     */
    public RequestCall build() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            builder.addHeader(h.getKey(), h.getValue());
        }
        if (post) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            builder.url(url).post(form.build());
        } else if (params.isEmpty()) {
            builder.url(url);
        } else {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IllegalArgumentException("unexpected url: " + url);
            }
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                urlBuilder.addQueryParameter(p.getKey(), p.getValue());
            }
            builder.url(urlBuilder.build());
        }
        return new RequestCall(builder.build());
    }
}
