// Stand-in for UnionPay's PayActivity (UnionPay is not served by any registry): a billing control that
// never takes money. It returns pay_result "fail" at once, unless a test set the next answer itself.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String testResult;

    /**
     * For tests only: the pay_result the next payment answers ("success", "fail" or "cancel").
     */
    public static void setNextResultForTest(String result) {
        testResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", testResult != null ? testResult : "fail");
        testResult = null;
        setResult(RESULT_OK, data);
        finish();
    }
}
