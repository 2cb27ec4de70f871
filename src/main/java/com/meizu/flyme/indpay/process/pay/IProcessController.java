package com.meizu.flyme.indpay.process.pay;

/**
 * Handle of a running pay step.
 */
public interface IProcessController {
    void cancelProcess();

    boolean isProcessCanceled();
}
