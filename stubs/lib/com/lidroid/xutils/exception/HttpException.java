// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: a failed request (I/O error or HTTP error status).
package com.lidroid.xutils.exception;

/**
 * Reports a failed request, carrying the HTTP status code when one was received.
 */
public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status code, or 0 when the request failed without a response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
