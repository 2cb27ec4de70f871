package com.meizu.pay.channel.thirdparty;

/**
 * The kinds of third-party payment a user can choose.
 */
public enum ThirdPartyChargeType {
    /**
     * Channel factories are keyed by type strings, not by these values.
     */
    ALIPAY, WEIXIN, UNIONPAY
}
