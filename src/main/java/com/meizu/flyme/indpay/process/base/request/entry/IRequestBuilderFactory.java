package com.meizu.flyme.indpay.process.base.request.entry;

/**
 * Makes the builders of the pay server requests; IndPayHttpRequestFactory is the HTTP one.
 */
public interface IRequestBuilderFactory {
    /**
     * The HTTP factory returns a new builder on every call.
     */
    IPayRequestBuilder create();
}
