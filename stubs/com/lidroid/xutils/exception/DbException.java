// Stand-in for xUtils 2's DbException (xUtils 2 is not served by any registry): a failed local database call.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
