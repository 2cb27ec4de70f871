/*
 * Wraps a caller's proxy so that every page and action name reaching it carries the "ind_pay_"
 * prefix, and installs the wrapper as UsageCollectHelper's global proxy.
 */
package com.meizu.flyme.indpay.process.usagestats;

import android.text.TextUtils;

import java.util.Map;

/**
 * 这里用于给埋点名称加前缀
 */
public class SdkUsageCollectorHelper {
    private static final String prefix = "ind_pay_";

    public static void init(final IUsageCollectorProxy proxy) {
        UsageCollectHelper.init(new IUsageCollectorProxy() {
            @Override
            public void onPageStart(String pageName) {
                proxy.onPageStart(addPrefix(pageName));
            }

            @Override
            public void onPageStop(String pageName) {
                proxy.onPageStop(addPrefix(pageName));
            }

            @Override
            public void onEvent(String actionName, String pageName, Map<String, String> properties) {
                // Only the action and page names are prefixed; property keys and values pass
                // through unchanged.
                proxy.onEvent(addPrefix(actionName), addPrefix(pageName), properties);
            }
        });
    }

    /**
     * Null or empty names are returned as they are. "page_pay_ind_main" becomes
     * "ind_pay_page_pay_ind_main".
     */
    private static String addPrefix(String origin) {
        return TextUtils.isEmpty(origin) ? origin : prefix + origin;
    }
}
