package com.valrato.cc.view.danmakuflame.danmaku.loader;

/**
 * A comment source could not be read.
 */
public class DataSourceException extends Exception {
    /**
     * The cause is the IOException that stopped the read.
     */
    public DataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
