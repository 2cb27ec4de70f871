/*
 * Ranks pay ways for display by giving each a score built from bit flags and ordering higher
 * scores first. The flags read each way's enabled state and channel code together with three
 * values fixed at construction: whether Alipay and WeChat are installed and the code of the last
 * used way. Because each flag is a separate bit, any higher flag outweighs all lower ones
 * combined.
 */
package com.meizu.flyme.indpay.process.pay.sdk;

import com.meizu.flyme.indpay.log.Loger;
import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.flyme.indpay.process.pay.type.PayChannelId;

import java.util.Comparator;

public class PayWayComparator implements Comparator<IndPayDisplayOrderInfo.IndPayOrderPayType> {

    /**
     * Bit weights from high to low: enabled, Alipay installed, last used, UnionPay preferred,
     * WeChat installed, no third-party app, Alipay type, UnionPay type, WeChat type.
     */
    private static final int FLAG_NONE = 0;

    private static final int FLAG_WEIXIN_TYPE = 0x0004;

    private static final int FLAG_UNIONPAY_TYPE = 0x0008;

    private static final int FLAG_ALIPAY_TYPE = 0x0010;

    private static final int FLAG_NO_THIRD_PARTY_APP = 0x0020;

    private static final int FLAG_WEIXIN_INSTALLED = 0x0040;

    private static final int FLAG_UNIONPAY_PREFERRED = 0x0080;

    private static final int FLAG_LAST_PAY_TYPE = 0x0100;

    private static final int FLAG_ALIPAY_INSTALLED = 0x0200;

    private static final int FLAG_PRIORITY = 0x0400;

    /**
     * -1 means no last pay way; scorePayWay then sets no last-used flag.
     */
    private final int lastPayType;
    private final boolean weixinInstalled;
    private final boolean aliPayInstalled;

    public PayWayComparator(boolean aliPayInstalled, boolean weixinInstalled, int lastPayType) {
        this.aliPayInstalled = aliPayInstalled;
        this.weixinInstalled = weixinInstalled;
        this.lastPayType = lastPayType;
    }

    @Override
    public int compare(IndPayDisplayOrderInfo.IndPayOrderPayType payway0, IndPayDisplayOrderInfo.IndPayOrderPayType payway1) {
        int score0 = scorePayWay(payway0);
        // Subtracting payway0's score from payway1's sorts in descending order; scores stay below
        // 0x800, so the difference cannot overflow.
        return scorePayWay(payway1) - score0;
    }

    private int scorePayWay(IndPayDisplayOrderInfo.IndPayOrderPayType payway) {
        // Example: an enabled installed Alipay scores 0x400|0x010|0x200 = 0x610 and an enabled
        // installed WeChat 0x444, so Alipay sorts first even when WeChat was last used (0x544).
        int score = payway.enabled ? FLAG_PRIORITY : FLAG_NONE;

        if (lastPayType != -1 && lastPayType == Integer.valueOf(payway.payWayCode)) {
            score |= FLAG_LAST_PAY_TYPE;
        }

        switch (Integer.valueOf(payway.payWayCode)) {
            case PayChannelId.ALIPAY_CHANNEL_ID:
            case PayChannelId.ALIPAY_WAP_CHANNEL_ID:
                score |= FLAG_ALIPAY_TYPE;
                if (this.aliPayInstalled) {
                    score |= FLAG_ALIPAY_INSTALLED;
                }
                break;
            case PayChannelId.TENCENT_WX_CHANNEL_ID:
            case PayChannelId.NOWPAY_WX_CHANNEL_ID:
            case PayChannelId.H5_WX_CHANNEL_ID:
                score |= FLAG_WEIXIN_TYPE;
                if (this.weixinInstalled) {
                    score |= FLAG_WEIXIN_INSTALLED;
                }
                break;
            case PayChannelId.UNIONPAY_CHANNEL_ID:
                score |= FLAG_UNIONPAY_TYPE;
                // UnionPay gains weight only when neither wallet app is installed, or when Alipay
                // was last used and is installed; an enabled UnionPay then scores 0x488, above an
                // installed WeChat at 0x444.
                if (!this.aliPayInstalled && !this.weixinInstalled) {
                    score |= FLAG_NO_THIRD_PARTY_APP;
                }
                if ((PayChannelId.ALIPAY_CHANNEL_ID == lastPayType
                        || PayChannelId.ALIPAY_WAP_CHANNEL_ID == lastPayType) && aliPayInstalled) {
                    score |= FLAG_UNIONPAY_PREFERRED;
                }
                break;
            default:
                Loger.e("compare error !!!");
                // Unknown codes, such as the negative codes of extra pay ways, score 1 and so sort
                // after every known channel, enabled or not, since those score at least 0x004.
                return 1;
        }
        return score;
    }
}
