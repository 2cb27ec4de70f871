/*
 * Holds the application context and the request-builder factory that the request managers share.
 * Subclasses call createRequestBuilder to start each request.
 */
package com.meizu.flyme.indpay.process.base.request;

import android.content.Context;

import com.meizu.flyme.indpay.process.base.request.entry.IPayRequestBuilder;
import com.meizu.flyme.indpay.process.base.request.entry.IRequestBuilderFactory;

public class BaseRequestManager {

    protected IRequestBuilderFactory requestBuilderFactory;

    protected Context context;

    public BaseRequestManager(Context context, IRequestBuilderFactory requestBuilderFactory) {
        // Only the application context is kept, not the component that was passed in.
        this.context = context.getApplicationContext();
        this.requestBuilderFactory = requestBuilderFactory;
    }

    protected IPayRequestBuilder createRequestBuilder() {
        return requestBuilderFactory.create();
    }
}
