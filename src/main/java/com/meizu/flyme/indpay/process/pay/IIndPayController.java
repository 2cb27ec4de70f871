package com.meizu.flyme.indpay.process.pay;

import com.meizu.flyme.indpay.process.pay.sdk.PayParam;

/**
 * Entry of the pay SDK for a business app: prepare the environment once, then pay orders.
 */
public interface IIndPayController {
    String getTicket();

    /**
     * The returned handle cancels the preparation.
     */
    IProcessController initPayEnvironment(IInitPayListener listener);

    IProcessController pay(PayParam param);
}
