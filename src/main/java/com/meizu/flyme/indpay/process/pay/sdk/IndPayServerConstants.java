/*
 * Holds the payment server address, its two ports and the channel names as shared static
 * constants.
 */
package com.meizu.flyme.indpay.process.pay.sdk;

public class IndPayServerConstants {
    public static final String serverUrl = "https://ind-pay.example";
    public static final int primaryPort = 21001;
    public static final int secondaryPort = 20001;

    public static final String[] payChannels = new String[]{"WEIXIN","NOWPAY","WX_H5"};
}
