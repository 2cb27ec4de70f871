/*
 * Instances can be set with PayChannelManager.setPayLoadingBuilder. Each call then makes a fresh
 * IndPayLoading for the given context, and nothing is cached between calls.
 */
package com.meizu.flyme.indpay.process.pay.sdk;

import android.content.Context;

import com.meizu.pay_base_channel.IPayChannelLoading;
import com.meizu.pay_base_channel.PayChannelManager;

/**
 * Gives the channels the SDK's own loading dialog.
 */
public class IndPayLoadingBuilder implements PayChannelManager.IPayChannelLoadingBuilder {
    @Override
    public IPayChannelLoading instancePayChannelLoading(Context context) {
        return new IndPayLoading(context);
    }
}
