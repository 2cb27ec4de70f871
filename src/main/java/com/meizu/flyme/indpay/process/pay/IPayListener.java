package com.meizu.flyme.indpay.process.pay;

/**
 * What the business app hears of a payment. depression is true when the user left for another
 * (outside) pay way rather than really canceling.
 */
public interface IPayListener {
    void onSuccess();

    void onError(int errorCode, String error);

    void onCancel(boolean depression);
}
