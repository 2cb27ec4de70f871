/*
 * A task with no arguments and no result, run through call.
 */
package com.ixnefen.transcoder.functions;

public interface Action0 {
    void call();
}
