// Stand-in for UnionPay's UPPayAssistEx (UnionPay is not served by any registry): opens the stand-in
// PayActivity, which answers "fail" (not paid) unless a test set the answer itself.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    /**
     * The result comes back to activity.onActivityResult with the extra "pay_result".
     */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                     String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
