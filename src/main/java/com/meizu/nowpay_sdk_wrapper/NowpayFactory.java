/*
 * Makes the NOWPAY channel available: init stores a factory in PayChannelManager under that type,
 * and each later lookup of the type, in any case, builds a new NowpayWxClient for one payment.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;

import com.meizu.pay_base_channel.PayChannelManager;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

/**
 * Registers the "NOWPAY" channel (WeChat pay through the ipaynow plugin) with PayChannelManager.
 */
public class NowpayFactory {

    public static void init() {
        PayChannelManager.registerFactory("NOWPAY", new PayChannelManager.IThirdPartyClientFactory() {
            @Override
            public ThirdPartyBaseClient getInstance(Activity activity, Handler handler, String thirdPartyType,
                                                    ThirdPartyBaseClient.IPayResultListener listener) {
                // The type goes last, after the activity, the handler and the listener.
                return new NowpayWxClient(activity, handler, listener, thirdPartyType);
            }
        });
    }
}
