/*
 * Holds the numeric payment channel ids and turns an id into the row model that the charge-method
 * list shows. getDisplayType groups the three Weixin ids, the two Alipay ids and the bank-card id.
 * For each group it builds an IndPayOrderPayType with that group's icon, a localized label, the
 * caller's own channel id and the operation info. Any other id returns null, so callers must
 * handle a missing row.
 */
package com.meizu.flyme.indpay.process.pay.type;

import android.content.Context;

import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.request.data.OrderOperationInfo;
import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;

public class PayChannelId {
    public static final int NOWPAY_WX_CHANNEL_ID = 35;
    public static final int TENCENT_WX_CHANNEL_ID = 32;
    public static final int H5_WX_CHANNEL_ID = 3211;
    public static final int ALIPAY_CHANNEL_ID = 11;
    public static final int ALIPAY_WAP_CHANNEL_ID = 13;
    public static final int UNIONPAY_CHANNEL_ID = 37;
    /**
     * Matches no case in getDisplayType, so passing it there yields null.
     */
    public static final int NO_CHANNEL_ID = -10000;

    /**
     * 支付宝、微信、银联卡三种充值方式对应的显示类型，未知的渠道返回null
     */
    public static IndPayDisplayOrderInfo.IndPayOrderPayType getDisplayType(Context context,
                                                                           int channelId, OrderOperationInfo operationInfo) {
        switch (channelId) {
            case TENCENT_WX_CHANNEL_ID:
            case NOWPAY_WX_CHANNEL_ID:
            case H5_WX_CHANNEL_ID:
                // The caller's channelId is passed on unchanged, so 35, 32 and 3211 share one icon
                // and label but can still be told apart later.
                return new IndPayDisplayOrderInfo.IndPayOrderPayType(R.drawable.indpay_ic_weixin,
                        context.getString(R.string.weixin_pay), channelId, operationInfo);
            case ALIPAY_CHANNEL_ID:
            case ALIPAY_WAP_CHANNEL_ID:
                return new IndPayDisplayOrderInfo.IndPayOrderPayType(R.drawable.indpay_ic_alipay,
                        context.getString(R.string.alipay), channelId, operationInfo);
            case UNIONPAY_CHANNEL_ID:
                return new IndPayDisplayOrderInfo.IndPayOrderPayType(R.drawable.indpay_ic_bank_card,
                        context.getString(R.string.bank_card), channelId, operationInfo);
            default:
                return null;
        }
    }

}
