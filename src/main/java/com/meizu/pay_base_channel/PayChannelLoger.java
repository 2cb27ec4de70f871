package com.meizu.pay_base_channel;

import android.util.Log;

/**
 * Log output of the pay channel wrappers, under the "PayChannel" prefix.
 */
public class PayChannelLoger {
    /**
     * Tags come out as "PayChannel_" plus the caller's tag, e.g. "PayChannel_WxH5Client".
     */
    private static final String PREFIX = "PayChannel_";

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String errorCode, String msg) {
        Log.e(PREFIX + tag, "errorCode:" + errorCode + ", msg:" + msg);
    }
}
