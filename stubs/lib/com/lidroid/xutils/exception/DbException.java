// Stand-in for xUtils 2 (com.lidroid.xutils) DbException: an error of the local download store.
package com.lidroid.xutils.exception;

/**
 * Wraps a failure of the download store.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
