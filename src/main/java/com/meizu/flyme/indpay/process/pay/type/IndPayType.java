/*
 * Pairs each payment channel id with the third-party pay type string used for it. The ids are the
 * same values as the constants in PayChannelId.
 */
package com.meizu.flyme.indpay.process.pay.type;

/**
 * 支付方式：渠道id与第三方支付类型的对应关系
 */
public enum IndPayType {

    // 微信扩展支付
    EXT_NOWPAY_WX(35, "NOWPAY"), EXT_TENCENT_WX(32, "WEIXIN"),
    EXT_H5_WX(3211, "WX_H5"),
    // 支付宝
    EXT_ALIPAY(11, "WAP_CLIENTALIPAY"),
    /**
     * Shares its type string with EXT_ALIPAY, so a type string alone does not identify one channel
     * id.
     */
    EXT_ALIPAY_WAP(13, "WAP_CLIENTALIPAY"),
    // 银联卡
    EXT_UNIONPAY(37, "UNION_PAY_CLIENT");

    private int channelId;
    private String thirdPartyType;

    private IndPayType(int channelId, String thirdPartyType) {
        this.channelId = channelId;
        this.thirdPartyType = thirdPartyType;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }
}
