/*
 * Registers with PayChannelManager a factory that builds a new AlipayClient for every payment on
 * this channel; init has to run before that channel is asked for.
 */
package com.meizu.alipay_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;

import com.meizu.pay_base_channel.PayChannelManager;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

/**
 * Registers the "WAP_CLIENTALIPAY" channel (Alipay's PayTask) with PayChannelManager.
 */
public class AlipayFactory {

    public static void init() {
        PayChannelManager.registerFactory("WAP_CLIENTALIPAY", new PayChannelManager.IThirdPartyClientFactory() {
            @Override
            public ThirdPartyBaseClient getInstance(Activity activity, Handler handler, String thirdPartyType,
                                                    ThirdPartyBaseClient.IPayResultListener listener) {
                // The requested thirdPartyType is passed on as the client's channel, not the
                // registered constant.
                return new AlipayClient(activity, handler, listener, thirdPartyType);
            }
        });
    }
}
