/*
 * Performs one blocking HTTP exchange per call and returns the status code with the body decoded
 * as UTF-8. request chooses GET or POST, applies one timeout to both connecting and reading, and
 * reads the error stream for 4xx and 5xx statuses so the caller still gets the body.
 * Result.isSuccess treats every 2xx as success, including 204.
 */
package cn.valvorix.ad.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP requests to the ad server (blocking: call off the main thread).
 */
public class ResourceRequestService {

    public static class Result {
        public final int code;
        public final String body;

        Result(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }
    }

    /**
     * Public POST entry with the default timeout; the other request options are reachable only
     * from within this package.
     */
    public static Result postBody(String url, String json) throws Exception {
        return request(url, json, 0);
    }

    /** GET when json is null, else POST of the JSON body; timeout in ms, 0 for the default 10 s. */
    static Result request(String url, String json, long timeout) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A timeout of 0 or less falls back to 10000 ms. For example, 3000 sets 3 s for both
        // connect and read.
        int t = timeout > 0 ? (int) timeout : 10000;
        conn.setConnectTimeout(t);
        conn.setReadTimeout(t);
        if (json != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and closed before getResponseCode, which sends the request and
            // waits for the status.
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int code = conn.getResponseCode();
        // Statuses of 400 and above are read from the error stream, which can be null; in that
        // case the body is "".
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        return new Result(code, buf.toString("UTF-8"));
    }
}
