/*
 * Launches the UnionPay payment control for a transaction number and maps the string it returns in
 * the result Intent onto three hooks: success, failure and cancel. Subclasses override these
 * hooks. startPay runs first, and the hosting Activity must forward its onActivityResult to
 * handleActivityResult. By default failure and cancel do nothing, while success sets RESULT_OK and
 * finishes the Activity.
 */
package com.meizu.unionpay_sdk_wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.flyme.indpay.process.R;
import com.meizu.pay_base_channel.PayChannelLoger;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayComponentHelper {
    private static final String TAG = "UnionPayComponentHelper";

    private static final String PAY_MODE = "00";
    private Activity mActivity;

    public UnionPayComponentHelper(Activity activity) {
        mActivity = activity;
    }

    public void startPay(String tn) {
        // A null or empty tn is reported through onPayFailure with the server-access error text,
        // and nothing is launched.
        if (TextUtils.isEmpty(tn)) {
            PayChannelLoger.e(TAG, "invoke startPay !!! tn is null string !!!");
            onPayFailure(mActivity.getString(R.string.pay_base_channel_access_server_error));
            return;
        }
        // PayActivity is passed as the class the launcher starts, with the tn and PAY_MODE as the
        // order parameters.
        UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null, tn, PAY_MODE);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle resultBundle = null;
        /*************************************************
         * 
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        if (data != null) {
            resultBundle = data.getExtras();
        } else {
            PayChannelLoger.w(TAG, "handle activity result data is null!");
            return false;
        }
        // The "pay_result" extra is compared ignoring case against "success", "fail" and "cancel",
        // so "SUCCESS" counts as success. Any other value, e.g. "error", is reported as a failure
        // with the unknown-error text.
        String resultString = resultBundle.getString("pay_result");
        if (resultString.equalsIgnoreCase("success")) {
            onPaySuccess(mActivity.getString(R.string.pay_base_channel_pay_success));

        } else if (resultString.equalsIgnoreCase("fail")) {
            onPayFailure(mActivity.getString(R.string.pay_base_channel_pay_fail));

        } else if (resultString.equalsIgnoreCase("cancel")) {
            onPayCancel();
        }else {
            onPayFailure(mActivity.getString(R.string.pay_base_channel_pay_unknown_error));
        }
        // true means one of the hooks was called, and false is returned only when data was null.
        return true;
    }

    protected void onPaySuccess(String resultDescription) {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    protected void onPayCancel() {
    }

    protected void onPayFailure(String resultDescription) {
    }

}
