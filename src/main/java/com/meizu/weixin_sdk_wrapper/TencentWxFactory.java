/*
 * Each request to the factory registered here builds a new TencentWXClient from the activity,
 * handler, result listener and channel type it receives; nothing is cached between requests.
 */
package com.meizu.weixin_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;

import com.meizu.pay_base_channel.PayChannelManager;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

/**
 * Registers the "WEIXIN" channel (the WeChat app (opensdk)) with PayChannelManager.
 */
public class TencentWxFactory {

    public static void init() {
        PayChannelManager.registerFactory("WEIXIN", new PayChannelManager.IThirdPartyClientFactory() {
            @Override
            public ThirdPartyBaseClient getInstance(Activity activity, Handler handler, String thirdPartyType,
                                                    ThirdPartyBaseClient.IPayResultListener listener) {
                // The listener goes before thirdPartyType, the reverse of the factory method's
                // parameter order.
                return new TencentWXClient(activity, handler, listener, thirdPartyType);
            }
        });
    }
}
