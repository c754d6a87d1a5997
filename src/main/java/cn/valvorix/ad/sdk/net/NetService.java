/*
 * Sends bid requests and reports over HTTP using ResourceRequestService. nativeAdRequest builds a
 * JSON request from SdkContext, device and screen data, and GeoLocation when it is present. It
 * posts the request on a shared pool and maps the outcome to either a parsed BidResponse or an
 * error code. The getUrlRequest overloads fill placeholders in tracking URLs and fire each one on
 * the same pool without waiting; failures are only logged. getDownloadUrlRequest is the one
 * blocking call and runs on the caller's thread.
 */
package cn.valvorix.ad.sdk.net;

import android.content.Context;

import cn.valvorix.ad.sdk.SdkContext;
import cn.valvorix.ad.sdk.location.GeoLocation;
import cn.valvorix.ad.sdk.net.bean.BidResponse;
import cn.valvorix.ad.sdk.net.bean.Macros;
import cn.valvorix.ad.sdk.util.JSONUtils;
import cn.valvorix.ad.sdk.util.Logger;
import cn.valvorix.ad.sdk.util.StringUtils;
import cn.valvorix.ad.sdk.util.Utils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the ad server: bids, and the reports to tracking URLs. Callbacks run on a network thread.
 */
public class NetService {
    /** Error codes: 1000 no ad; 3001 the request failed; 3002 the answer could not be read. */
    public static final int ERROR_NO_AD = 1000;
    public static final int ERROR_NETWORK = 3001;
    public static final int ERROR_PARSE = 3002;

    /**
     * Cached pool shared by bid requests and reports. It grows a new thread whenever every thread
     * is busy, so a burst of reports runs all at once rather than queueing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Both methods are called on an EXECUTOR thread, so UI work must be posted to the main thread
     * by the caller.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(int errorCode);
    }

    /**
     * POSTs a bid request for the ad place pid to {domain}/api/GetAd.ashx; timeout in ms (0 = default).
     */
    public static void nativeAdRequest(final Context context, final String pid, final ResultCallback<BidResponse> callback,
                                       final long timeout, final String secret) {
        // Runs on the calling thread, before the task is queued, ahead of the worker's reads of
        // SdkContext.DT and getDomainBak.
        SdkContext.init(context);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ResourceRequestService.Result result;
                try {
                    // JSONObject.put with a null value removes the key, so a null pid or secret
                    // leaves that field out of the request.
                    JSONObject request = new JSONObject()
                            .put("pid", pid)
                            .put("secret", secret)
                            .put("deviceid", SdkContext.DT.getDeviceId())
                            .put("net", Utils.getConnectionType(context))
                            .put("w", Utils.getScreenWidth(context))
                            .put("h", Utils.getScreenHeight(context));
                    // lat and lon are sent only when a location is known; otherwise both keys are
                    // missing, not zero.
                    if (GeoLocation.location != null) {
                        request.put("lat", GeoLocation.location.getLat()).put("lon", GeoLocation.location.getLon());
                    }
                    // A timeout of 0 or less means ResourceRequestService's 10 s default for both
                    // connecting and reading.
                    result = ResourceRequestService.request(SdkContext.getDomainBak() + "/api/GetAd.ashx", request.toString(), timeout);
                } catch (Exception e) {
                    // Any failure while building or sending the request, including a connect or
                    // read timeout, becomes ERROR_NETWORK.
                    Logger.e(e, "ad request error: " + e.getMessage());
                    callback.onError(ERROR_NETWORK);
                    return;
                }
                // Checked before parsing because 204 falls in isSuccess's 2xx range; otherwise an
                // empty answer would be handled by the parse path below.
                if (result.code == 204) {
                    callback.onError(ERROR_NO_AD);
                    return;
                }
                BidResponse response = null;
                try {
                    // A non-2xx answer is never parsed. Gson exceptions from a malformed 2xx body
                    // are logged, and response stays null.
                    response = result.isSuccess() ? JSONUtils.fromJson(result.body, BidResponse.class) : null;
                } catch (Exception e) {
                    Logger.e(e, "ad response error: " + e.getMessage());
                }
                if (response == null) {
                    // The outcome is 3002 for a 2xx body that gave no object, and 3001 for any
                    // other status; for example, 500 maps to ERROR_NETWORK.
                    callback.onError(result.isSuccess() ? ERROR_PARSE : ERROR_NETWORK);
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /** Reports to the tracking URLs, with the macros filled. */
    public static void getUrlRequest(String[] urls, Macros macros) {
        // Each URL is filled and fired on its own, so one failing report does not stop the others.
        // A null macros leaves the URLs unchanged.
        for (String url : urls) {
            fire(StringUtils.replaceMacros1(url, macros));
        }
    }

    /** Reports to download-status tracking URLs, with __CLICK_ID__ filled. */
    public static void getUrlRequest(String[] urls, String clickId) {
        for (String url : urls) {
            // A null clickId is replaced with "", which blanks the placeholder rather than leaving
            // it in the URL.
            fire(url.replace("__CLICK_ID__", clickId == null ? "" : clickId));
        }
    }

    /** GETs the download URL with the macros filled (blocking); the answer's body, or null. */
    public static String getDownloadUrlRequest(String url, Macros macros) {
        try {
            // A GET with the default timeout that blocks the calling thread, so it must not run on
            // the main thread.
            ResourceRequestService.Result result = ResourceRequestService.request(StringUtils.replaceMacros1(url, macros), null, 0);
            // Returns null on a non-2xx status or on any exception, so callers cannot tell the two
            // cases apart.
            return result.isSuccess() ? result.body : null;
        } catch (Exception e) {
            Logger.e(e, "download url error: " + e.getMessage());
            return null;
        }
    }

    private static void fire(final String url) {
        // Skips URLs that are null or empty after filling, for example entries that are missing
        // from the response.
        if (url == null || url.length() == 0) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the status code is logged. There is no retry, and any failure ends in
                    // the log.
                    Logger.d("report " + url + ": " + ResourceRequestService.request(url, null, 0).code);
                } catch (Exception e) {
                    Logger.e(e, "report error: " + e.getMessage());
                }
            }
        });
    }
}
