package com.meizu.flyme.indpay.process.base.request.data;

import android.content.Context;

import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.flyme.indpay.process.pay.type.PayChannelId;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay server's answer to check_prepay_id: the order (trade number, amount in yuan) and the
 * channels it may be paid with.
 */
public class OrderInfo {
    public String trade_no;
    /**
     * Kept as the server's text, never parsed to a number.
     */
    public String total_fee;
    public List<PayChannel> pay_channels;

    public static class PayChannel {
        public int channel_id;
        public OrderOperationInfo operation_info;
    }

    /**
     * The pay screen reads orderId as its title and orderTitle as the amount, so they hold the
     * trade number and the amount. Channels the SDK cannot show are left out.
     */
    public IndPayDisplayOrderInfo toDisplayOrder(Context context) {
        IndPayDisplayOrderInfo info = new IndPayDisplayOrderInfo();
        info.orderId = trade_no;
        info.orderTitle = total_fee;
        info.payWayList = new ArrayList<IndPayDisplayOrderInfo.IndPayOrderPayType>();
        // A missing channel list still gives an empty, non-null payWayList.
        if (pay_channels != null) {
            for (PayChannel channel : pay_channels) {
                IndPayDisplayOrderInfo.IndPayOrderPayType type =
                        PayChannelId.getDisplayType(context, channel.channel_id, channel.operation_info);
                if (type != null) {
                    info.payWayList.add(type);
                }
            }
        }
        return info;
    }
}
