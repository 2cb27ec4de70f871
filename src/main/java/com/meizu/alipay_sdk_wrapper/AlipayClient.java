package com.meizu.alipay_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.meizu.flyme.indpay.process.R;
import com.meizu.pay_base_channel.PayChannelLoger;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

import java.util.Map;

/**
 * Pays the pay server's order string (payData) with Alipay. resultStatus "9000" is paid, "6001"
 * canceled, anything else an error with Alipay's memo.
 */
public class AlipayClient extends ThirdPartyBaseClient {
    private static final String TAG = "AlipayClient";

    public AlipayClient(Activity activity, Handler handler, IPayResultListener listener, String channel) {
        super(activity, handler, listener, channel);
    }

    @Override
    protected void startPay() {
        final String orderInfo = payInfo.payData;
        // PayTask blocks until Alipay returns, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until the Alipay flow ends; the result map carries resultStatus and memo.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String status = result.get("resultStatus");
                // Literal first, so a missing resultStatus (null) takes the error branch.
                if ("9000".equals(status)) {
                    // The notify calls run on this worker thread, not the UI thread.
                    notifySuccess();
                } else if ("6001".equals(status)) {
                    notifyCanceled();
                } else {
                    String memo = result.get("memo");
                    PayChannelLoger.e(TAG, status, memo);
                    // An empty memo falls back to the generic pay-fail text.
                    notifyError(TextUtils.isEmpty(memo) ? activity.getString(R.string.pay_base_channel_pay_fail) : memo);
                }
            }
        }).start();
    }
}
