package com.meizu.flyme.indpay.process.base.request.entry;

import android.content.Context;

/**
 * A failed request: the pay server's business code (or a local one) and the text to show.
 */
public interface IPayResponseError {
    /**
     * -1 means the server was not reached or its answer was unreadable.
     */
    int getBusinessCode();

    String getShowMessage(Context context);
}
