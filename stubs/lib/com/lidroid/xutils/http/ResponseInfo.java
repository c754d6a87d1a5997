// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo: the result of a finished request.
package com.lidroid.xutils.http;

/**
 * Only the result is kept, while the xUtils class also carries the status code, headers and
 * content length.
 */
public final class ResponseInfo<T> {

    /** The response body as a String for send(...), the written File for download(...). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
