package com.meizu.flyme.indpay.process.pay.sdk;

import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;

/**
 * What the pay screen hears from doIndPay: the order to show, or how the payment ended.
 */
public interface IDoIndPayListener {
    /**
     * onSuccess, onCancel and onError each tell how the payment ended; onShow does not.
     */
    void onSuccess();

    void onShow(IndPayDisplayOrderInfo info);

    void onCancel();

    void onError(int errorCode, String message);
}
