/*
 * Connects the generic third-party client flow to NowpayComponentHelper and turns its outcomes
 * into the base class's notifySuccess, notifyError and notifyCanceled.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.meizu.pay_base_channel.PayChannelLoger;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

public class NowpayWxClient extends ThirdPartyBaseClient {

	private NowpayComponentHelper helper;

	public NowpayWxClient(Activity activity, Handler handler,
			IPayResultListener listener, String payInfo) {
		super(activity, handler, listener, payInfo);
		helper = new NowpayComponentHelper(activity) {
			@Override
			protected void onPaySuccess(String message) {
				notifySuccess();
			}

			@Override
			protected void onPayError(String errCode, String message) {
				// An error that carries a message is reported as an error. One with an empty
				// message is reported as a cancel. The code is logged either way.
				if(!TextUtils.isEmpty(message)){
					PayChannelLoger.e(TAG, errCode, message);
					notifyError(message);
				}else{
					PayChannelLoger.e(TAG, errCode, message);
					notifyCanceled();
				}
			}

			@Override
			protected void onPayCanceled() {
				notifyCanceled();
			}
		};
	}

	@Override
	protected void startPay() {
		helper.startPay(payInfo.orderInfo);
	}

	/**
	 * startPay relies on the helper, so it has to run before this.
	 */
	@Override
	public void release(){
		helper.release();
		helper = null;
	}

	private static final String TAG = "NowpayWxClient";
}
