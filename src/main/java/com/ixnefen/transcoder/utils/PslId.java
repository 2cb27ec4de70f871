package com.ixnefen.transcoder.utils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Stream (psl) ids are handed out as futures; INVALID is a done future without an id.
 */
public final class PslId {
    /**
     * isDone() is true and get() returns null at once, without blocking.
     */
    public static final Future<Integer> INVALID = CompletableFuture.completedFuture(null);

    private PslId() {}
}
