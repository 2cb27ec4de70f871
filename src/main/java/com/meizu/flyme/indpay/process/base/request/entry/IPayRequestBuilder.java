package com.meizu.flyme.indpay.process.base.request.entry;

import com.google.gson.reflect.TypeToken;
import com.meizu.flyme.indpay.process.base.request.response.IndPayResponseListener;

/**
 * Builds one pay server request; build() sends it. Form parameters make it a POST.
 */
public interface IPayRequestBuilder {
    IPayRequestBuilder setUrl(String url);

    IPayRequestBuilder setTypeToken(TypeToken<?> typeToken);

    IPayRequestBuilder setListener(IndPayResponseListener<?> listener);

    IPayRequestBuilder setHeader(String name, String value);

    IPayRequestBuilder addParam(String name, String value);

    /**
     * Call last: it sends at once, so the URL, type token and listener must already be set.
     */
    IPayRequest build();
}
