/*
 * init must run before a WX_H5 payment is looked up, since getFactory gives null for an
 * unregistered type. After that, each lookup gets a factory that makes a fresh WxH5Client per
 * payment.
 */
package com.meizu.pay.wxh5_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;

import com.meizu.pay_base_channel.PayChannelManager;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

/**
 * Registers the "WX_H5" channel (WeChat's H5 pay page) with PayChannelManager.
 */
public class WxH5Factory {

    public static void init() {
        PayChannelManager.registerFactory("WX_H5", new PayChannelManager.IThirdPartyClientFactory() {
            @Override
            public ThirdPartyBaseClient getInstance(Activity activity, Handler handler, String thirdPartyType,
                                                    ThirdPartyBaseClient.IPayResultListener listener) {
                // The type string becomes the client's channel field.
                return new WxH5Client(activity, handler, listener, thirdPartyType);
            }
        });
    }
}
