/*
 * Each request to the factory registered here builds a new UnionpayClient, handing on the
 * activity, handler, result listener and channel type it receives, with nothing cached between
 * requests.
 */
package com.meizu.unionpay_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;

import com.meizu.pay_base_channel.PayChannelManager;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

/**
 * Registers the "UNION_PAY_CLIENT" channel (the UnionPay control) with PayChannelManager.
 */
public class UnionpayFactory {

    public static void init() {
        PayChannelManager.registerFactory("UNION_PAY_CLIENT", new PayChannelManager.IThirdPartyClientFactory() {
            @Override
            public ThirdPartyBaseClient getInstance(Activity activity, Handler handler, String thirdPartyType,
                                                    ThirdPartyBaseClient.IPayResultListener listener) {
                // The listener goes before thirdPartyType, the reverse of the factory method's
                // parameter order.
                return new UnionpayClient(activity, handler, listener, thirdPartyType);
            }
        });
    }
}
