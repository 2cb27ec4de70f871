package com.meizu.pay_base_channel;

/**
 * What a channel needs to start one payment: the pay server's credentials for the channel
 * (payData; the NowPay plugin reads the same text as orderInfo) and the third-party type.
 */
public class ChannelPayInfo {
    public String bizOrderId;
    public String payData;
    public String orderInfo;
    public String thirdPartyType;
    /**
     * App key of the channel, when the pay server gives one apart from payData.
     */
    public String appKey;

    public ChannelPayInfo(String bizOrderId, String payData, String thirdPartyType) {
        this.bizOrderId = bizOrderId;
        this.payData = payData;
        // orderInfo takes payData's value only here; assigning payData later leaves orderInfo as
        // it was.
        this.orderInfo = payData;
        this.thirdPartyType = thirdPartyType;
    }
}
