// Stand-in for Ping++'s PaymentActivity (the Ping++ Android SDK is not served by any registry): a billing
// screen that never takes money. Given a charge in EXTRA_CHARGE, it returns pay_result "fail" at once,
// unless a test set the next answer itself.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String testResult;

    /**
     * For tests only: the pay_result the next payment answers ("success", "fail", "cancel" or "invalid").
     */
    public static void setNextResultForTest(String result) {
        testResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        // Only pay_result is set here; Ping++ also returns error_msg and extra_msg.
        data.putExtra("pay_result", testResult != null ? testResult : "fail");
        testResult = null;
        setResult(RESULT_OK, data);
        finish();
    }
}
