// Stand-in for Alipay's PayTask (the Alipay SDK is not served by any registry): a billing channel that
// never takes money. payV2 answers resultStatus "4000" (failed, not paid) unless a test set the answer itself.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String testResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus the next payV2 answers ("9000" paid, "6001" canceled).
     */
    public static void setNextResultStatusForTest(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * Blocking in the real SDK, so callers run it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // orderInfo is ignored and no "result" entry is given, unlike Alipay.
        Map<String, String> result = new HashMap<String, String>();
        String status = testResultStatus != null ? testResultStatus : "4000";
        testResultStatus = null;
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "Alipay is not available");
        return result;
    }
}
