package com.meizu.pay_base_channel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the pay channels (by third-party type) and of the loading dialog they show.
 */
public class PayChannelManager {

    public interface IThirdPartyClientFactory {
        ThirdPartyBaseClient getInstance(Activity activity, Handler handler, String thirdPartyType,
                                         ThirdPartyBaseClient.IPayResultListener listener);
    }

    public interface IPayChannelLoadingBuilder {
        IPayChannelLoading instancePayChannelLoading(Context context);
    }

    private static final Map<String, IThirdPartyClientFactory> factories = new HashMap<String, IThirdPartyClientFactory>();
    private static IPayChannelLoadingBuilder loadingBuilder;

    public static synchronized void registerFactory(String thirdPartyType, IThirdPartyClientFactory factory) {
        // The type must not be null. Names differing only in case share one entry, and a later
        // registration replaces the earlier one.
        factories.put(thirdPartyType.toUpperCase(), factory);
    }

    /**
     * The factory for the type (case ignored), or null when no channel of that type is built in.
     */
    public static synchronized IThirdPartyClientFactory getFactory(String thirdPartyType) {
        // Also needs a non-null type.
        return factories.get(thirdPartyType.toUpperCase());
    }

    public static void setPayLoadingBuilder(IPayChannelLoadingBuilder builder) {
        loadingBuilder = builder;
    }

    public static IPayChannelLoadingBuilder getPayLoadingBuilderInstance() {
        // Null until setPayLoadingBuilder has been called.
        return loadingBuilder;
    }
}
