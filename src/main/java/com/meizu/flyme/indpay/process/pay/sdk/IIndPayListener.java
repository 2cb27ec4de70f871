package com.meizu.flyme.indpay.process.pay.sdk;

import com.meizu.flyme.indpay.process.base.request.data.OrderInfo;

/**
 * Outcome of resolving a prepaid order into its order info.
 */
public interface IIndPayListener {
    /**
     * Receives the order info that the prepaid order was resolved into.
     */
    void onResult(OrderInfo orderInfo);

    void onCancel();

    void onError(int errorCode, String error);
}
