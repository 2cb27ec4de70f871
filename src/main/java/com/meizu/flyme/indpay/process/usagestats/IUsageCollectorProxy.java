package com.meizu.flyme.indpay.process.usagestats;

import java.util.Map;

/**
 * Where the pay SDK's usage events go; the business app supplies it (see SdkUsageCollectorHelper).
 */
public interface IUsageCollectorProxy {
    void onPageStart(String pageName);

    void onPageStop(String pageName);

    /**
     * Each event names the page it happened on and carries its own properties.
     */
    void onEvent(String actionName, String pageName, Map<String, String> properties);
}
