package com.meizu.flyme.indpay.process.base.request.data;

/**
 * The pay server's answer to do_pay: the channel id (decimal text) and that channel's pay
 * credentials.
 */
public class IndPayInfo {
    /**
     * Text here, while OrderInfo.PayChannel.channel_id is an int.
     */
    public String pay_channel;
    public String third_pay_credentials;
}
