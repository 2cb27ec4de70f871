package com.meizu.flyme.indpay.process.pay;

/**
 * Outcome of confirming an order with a chosen pay way.
 */
public interface IConfirmListener {
    void onSuccess();

    void onError(int errorCode, String error);

    void onCancel();
}
