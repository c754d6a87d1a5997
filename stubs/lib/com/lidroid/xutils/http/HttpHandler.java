// Stand-in for xUtils 2 (com.lidroid.xutils) HttpHandler: runs one HttpUtils request over
// java.net.HttpURLConnection on a worker thread and delivers its RequestCallBack events on the main thread.
package com.lidroid.xutils.http;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one request: it posts onStart, answers a GET from the shared result cache while the entry
 * is fresh, and otherwise connects, retrying only GET requests after I/O errors. It streams the
 * body into a String or a file, posting onLoading at most once a second, and then posts onSuccess
 * or onFailure. pause() and cancel() set the stopped flag and disconnect, and from then on events
 * still queued for the main thread are dropped.
 */
public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private static final int TIMEOUT = 15 * 1000;
    private static final long LOADING_RATE = 1000;
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

    /** Cached GET results: url -> {result, time stored in elapsedRealtime}. */
    private static final Map<String, Object[]> CACHE = Collections.synchronizedMap(
            new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                    return size() > 100;
                }
            });

    /** The application the cache belongs to: a new application process starts with an empty cache. */
    private static WeakReference<Application> cacheOwner = new WeakReference<Application>(null);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final int retryCount;
    private final long cacheExpiry;
    private final RequestCallBack<T> callback;

    private volatile State state = State.WAITING;
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;
    private boolean cancelNotified;

    /**
     * @param target      file to download into, or null to read the body as a String
     * @param cacheExpiry how old, in ms, a cached GET String result may be to answer this request;
     *                    negative for no cache
     */
    public HttpHandler(String method, String url, RequestParams params, String target, boolean autoResume,
                       boolean autoRename, int retryCount, long cacheExpiry, RequestCallBack<T> callback) {
        this.method = method;
        this.url = params == null ? url : params.appendQuery(url);
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.retryCount = retryCount;
        this.cacheExpiry = cacheExpiry;
        this.callback = callback;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callback;
    }

    public State getState() {
        return state;
    }

    /** Stops the transfer and keeps what was written so far; no callback follows. */
    public void pause() {
        if (state != State.SUCCESS && state != State.FAILURE) {
            state = State.CANCELLED;
        }
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /** Stops the transfer; onCancelled is delivered once, and no other event after it. */
    public void cancel() {
        pause();
        synchronized (this) {
            if (cancelNotified) {
                return;
            }
            cancelNotified = true;
        }
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancelled();
                }
            });
        }
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        setState(State.STARTED);
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        boolean useCache = target == null && cacheExpiry >= 0 && "GET".equals(method);
        Object[] cached = useCache ? cache().get(url) : null;
        if (cached != null && SystemClock.elapsedRealtime() - (Long) cached[1] < cacheExpiry) {
            succeed(cached[0]);
            return;
        }
        for (int attempt = 0; ; attempt++) {
            try {
                Object result = execute();
                if (result == null) {
                    return; // stopped
                }
                if (useCache) {
                    cache().put(url, new Object[]{result, SystemClock.elapsedRealtime()});
                }
                succeed(result);
                return;
            } catch (HttpException e) {
                fail(e);
                return;
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
                if (attempt >= retryCount || !"GET".equals(method)) {
                    fail(new HttpException(e));
                    return;
                }
            }
        }
    }

    /** Does the request; returns the String or File result, or null when stopped meanwhile. */
    private Object execute() throws IOException, HttpException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setRequestMethod(method);
            if (params != null) {
                for (String[] h : params.headers) {
                    c.addRequestProperty(h[0], h[1]);
                }
            }
            File file = target == null ? null : new File(target);
            long done = 0;
            if (file != null && autoResume && file.exists()) {
                done = file.length();
                c.setRequestProperty("Range", "bytes=" + done + "-");
            }
            // POST and PUT always go out with an empty body, so body parameters are never sent,
            // unlike xUtils, which sends them as the request entity.
            if ("POST".equals(method) || "PUT".equals(method)) {
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(0);
                c.getOutputStream().close();
            }
            int code = c.getResponseCode();
            if (code == 416 && done > 0) {
                return file; // the file was already complete
            }
            if (code >= 300) {
                throw new HttpException(code, c.getResponseMessage());
            }
            if (code != 206) {
                done = 0;
            }
            long length = c.getContentLengthLong();
            final long total = length < 0 ? -1 : length + done;
            OutputStream out;
            if (file == null) {
                out = new ByteArrayOutputStream();
            } else {
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(file, done > 0);
            }
            InputStream in = c.getInputStream();
            try {
                setState(State.LOADING);
                byte[] buf = new byte[8192];
                long last = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (stopped) {
                        return null;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - last >= LOADING_RATE) {
                        last = now;
                        loading(total, done);
                    }
                }
                loading(total, done);
            } finally {
                in.close();
                out.close();
            }
            if (stopped) {
                return null;
            }
            if (file == null) {
                Matcher m = CHARSET.matcher(String.valueOf(c.getContentType()));
                return ((ByteArrayOutputStream) out).toString(m.find() ? m.group(1) : "UTF-8");
            }
            String disposition = c.getHeaderField("Content-Disposition");
            Matcher m = disposition == null ? null : FILE_NAME.matcher(disposition);
            if (autoRename && m != null && m.find()) {
                File renamed = new File(file.getAbsoluteFile().getParentFile(), new File(m.group(1)).getName());
                if (renamed.exists()) {
                    renamed.delete();
                }
                if (file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            return file;
        } finally {
            c.disconnect();
            connection = null;
        }
    }

    private static Map<String, Object[]> cache() {
        Application app = ActivityThread.currentApplication();
        synchronized (CACHE) {
            if (cacheOwner.get() != app) {
                CACHE.clear();
                cacheOwner = new WeakReference<Application>(app);
            }
        }
        return CACHE;
    }

    private void setState(State newState) {
        if (!stopped) {
            state = newState;
        }
    }

    private void loading(final long total, final long current) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void succeed(Object result) {
        setState(State.SUCCESS);
        final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(info);
            }
        });
    }

    private void fail(final HttpException e) {
        setState(State.FAILURE);
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e, e.getMessage());
            }
        });
    }

    /** Posts an event to the main thread; it is dropped if the request was stopped before it runs. */
    private void deliver(final Runnable event) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    event.run();
                }
            }
        });
    }
}
