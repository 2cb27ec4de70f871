/*
 * Payment client for the WeChat channel. startPay registers the result receiver once, parses the
 * payment data into a WXPayInfo and sends the request through TencentWXComponent. If the send
 * succeeds, it keeps that info and the start time. The result comes back as a broadcast from
 * BaseWXPayEntryActivity, and the receiver accepts it only when its prepay id matches the pending
 * request. It then maps the error code to success, cancel or error. A failure with no message
 * within two seconds of starting is retried once, one second later, and release unregisters the
 * receiver.
 */
package com.meizu.weixin_sdk_wrapper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.meizu.flyme.indpay.process.R;
import com.meizu.pay_base_channel.PayChannelLoger;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

public class TencentWXClient extends ThirdPartyBaseClient {
    private static final String TAG = "TencentWXClient";

    /**
     * The pending request, or null when nothing is waiting; while it is null the receiver drops
     * every broadcast.
     */
    private WXPayInfo mPayInfo;
    private long mPayStartTime = 0L;
    /**
     * Set on the one retry and never reset, so each client instance retries at most once.
     */
    private boolean mRetried = false;
    private boolean mReceiverRegistered = false;

    private BroadcastReceiver mPayResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (mPayInfo == null || mPayInfo.prepayId == null) {
                return;
            }
            WXPayResult result = BaseWXPayEntryActivity.parseResp(intent);
            if (result == null) {
                return;
            }

            // Ignores results for other orders, e.g. a late broadcast from an earlier payment.
            if (!mPayInfo.prepayId.equals(result.prepayId)) {
                return;
            }

            handlePayResult(mPayInfo, result);
            // Cleared so a second broadcast for the same prepay id is not handled twice.
            mPayInfo = null;
        }
    };

    public TencentWXClient(Activity activity, Handler handler, IPayResultListener listener, String channel) {
        super(activity, handler, listener, channel);
        
    }

    @Override
    protected void startPay() {
        try {
            tryRegisterBroadcast();
            // This local shadows the field, and the field is assigned only after pay reports that
            // the request was sent.
            WXPayInfo mPayInfo = new WXPayInfo(payInfo.appKey,payInfo.payData);
            TencentWXComponent mWXComp = new TencentWXComponent(activity, mPayInfo.appId);
            boolean success = mWXComp.pay(mPayInfo);
            if (!success) {
                notifyError("weixn");
            } else {
                this.mPayInfo = mPayInfo;
                mPayStartTime = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(activity.getString(R.string.pay_base_channel_access_server_error));
        }
    }

    public void tryRegisterBroadcast() {
        // The flag stops the same receiver being registered twice when startPay reruns on retry,
        // and release clears it.
        if (!mReceiverRegistered) {
            mReceiverRegistered = true;
            BaseWXPayEntryActivity.registerPayResultBroadcast(activity, mPayResultReceiver);
        }
    }

    @Override
    public void release() {
        super.release();
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            BaseWXPayEntryActivity.unregisterPayResultBroadcast(activity, mPayResultReceiver);
        }
    }

    private void handlePayResult(WXPayInfo info, WXPayResult result) {
        // errCode 0 is success and -2 is handled as a cancel; every other code is an error.
        if (result.errCode == 0) {
            notifySuccess();
        } else if (result.errCode == -2) {
            PayChannelLoger.e(TAG, result.errCode+"",result.errStr);
            notifyCanceled();
        } else {
            String message;
            boolean shouldRetry = false;
            if (TextUtils.isEmpty(result.errStr)) {
                message = activity.getString(R.string.weixin_unknown_error);
                // 无错误信息且很快失败时重试一次
                if (!mRetried && Math.abs(SystemClock.elapsedRealtime() - mPayStartTime) < 2000) {
                    shouldRetry = true;
                }
            } else {
                message = result.errStr;
            }
            if (shouldRetry) {
                PayChannelLoger.e(TAG, "retry for wx pay");
                mRetried = true;
                // After 1000 ms the handler reruns startPay, which sends a fresh request and
                // resets mPayInfo and mPayStartTime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPay();
                    }
                }, 1000);
            } else {
                notifyError(message);
            }
            PayChannelLoger.e(TAG, "errorCode:" + result.errCode + ",errorMsg:" + message);
        }
    }
}
