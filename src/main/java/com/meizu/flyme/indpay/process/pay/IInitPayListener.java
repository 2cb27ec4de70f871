package com.meizu.flyme.indpay.process.pay;

/**
 * Outcome of preparing the pay environment (keys and device identity).
 */
public interface IInitPayListener {
    void onInit();

    void onError(int errorCode, String error);

    void onCancel();
}
