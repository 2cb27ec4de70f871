/*
 * Holds the order data shown on the payment screen: its id and title, the payment ways, how many
 * ways to show at first, and which way starts selected. Each payment way stores its numeric code
 * as a string built from an int.
 */
package com.meizu.flyme.indpay.process.pay;

import com.meizu.flyme.indpay.process.base.request.data.OrderOperationInfo;

import java.util.List;

public class IndPayDisplayOrderInfo {
    public int displayLimit;
    public int selectedIndex;
    public String orderId;
    public String orderTitle;
    public List<IndPayOrderPayType> payWayList;

    public static class IndPayOrderPayType {
        public int payWayId;
        public String payWayCode;
        public String label;
        public String description;
        public boolean enabled;
        public OrderOperationInfo operationInfo;

        /**
         * Builds an enabled payment way with no description.
         */
        public IndPayOrderPayType(int payWayId, String label, int payWayCode, OrderOperationInfo operationInfo) {
            this(true, payWayId, label, null, payWayCode, operationInfo);
        }

        public IndPayOrderPayType(boolean enabled, int payWayId, String label, String description, int payWayCode, OrderOperationInfo operationInfo) {
            this.enabled = enabled;
            this.payWayId = payWayId;
            this.label = label;
            this.description = description;
            // The code is kept as a decimal string. The fragment's copy parses it back with
            // Integer.valueOf, so it must stay a plain integer string.
            this.payWayCode = String.valueOf(payWayCode);
            this.operationInfo = operationInfo;
        }
    }
}
