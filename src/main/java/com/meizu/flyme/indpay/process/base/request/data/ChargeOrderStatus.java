package com.meizu.flyme.indpay.process.base.request.data;

/**
 * The pay server's state of an order; "TRADE_SUCCESS" means paid.
 */
public class ChargeOrderStatus {
    /**
     * Named as the JSON key; Gson fills it by name.
     */
    public String trade_status;
}
