// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: HTTP requests and file downloads on a shared
// worker pool, with a short-lived cache of GET results, callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues one HttpHandler per request or download on a three-thread pool shared by all instances;
 * each handler keeps the retry count and cache expiry set when it was made.
 */
public class HttpUtils {

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils #" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private int retryCount = 3;
    private long currentRequestExpiry = 60 * 1000;

    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /** Sets the expiry, in ms, of the GET results this instance caches from now on (0: no reuse). */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.currentRequestExpiry = expiry;
        return this;
    }

    /** Sets the size of the worker pool shared by all instances. */
    public HttpUtils configRequestThreadPoolSize(int size) {
        synchronized (EXECUTOR) {
            if (size > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(size);
                EXECUTOR.setCorePoolSize(size);
            } else {
                EXECUTOR.setCorePoolSize(size);
                EXECUTOR.setMaximumPoolSize(size);
            }
        }
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** Query-string parameters go into the url for every method; the result is the body as a String. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        // Only the url's query string and the headers in params reach the server here, because
        // HttpHandler sends POST and PUT with an empty body.
        HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params, null, false, false,
                retryCount, currentRequestExpiry, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }

    /**
     * Downloads url into target. autoResume continues a partial file with a Range request; autoRename
     * renames the file to the name the server gives in Content-Disposition.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>("GET", url, null, target, autoResume, autoRename,
                retryCount, -1, callback);
        EXECUTOR.execute(handler);
        return handler;
    }
}
