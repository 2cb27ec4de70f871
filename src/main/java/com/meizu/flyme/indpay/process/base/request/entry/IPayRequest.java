package com.meizu.flyme.indpay.process.base.request.entry;

/**
 * A request already sent; after cancel its listener hears nothing.
 */
public interface IPayRequest {
    /**
     * In the HTTP implementation this only stops delivery; a request already running still reaches
     * the server.
     */
    void cancel();

    boolean isCanceled();
}
