/*
 * Runs one payment through the WeChat pay plugin and reports the outcome through three abstract
 * hooks. startPay registers this object as the plugin's result receiver, together with a
 * NowpayLoading dialog, and passes the order string. Results that reach onIpaynowTransResult are
 * classified by NowpayResult into onPaySuccess, onPayCanceled or onPayError. release undoes the
 * registration made in startPay.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.meizu.flyme.indpay.process.R;
import com.meizu.pay_base_channel.PayChannelLoger;

abstract class NowpayComponentHelper implements ReceivePayResult{

	private WechatPayPlugin payPlugin;
	private Activity activity;

	private static final String TAG = "NowpayComponentHelper";

	NowpayComponentHelper(Activity activity){
		this.activity = activity;
	}

	/**
	 * The receiver is registered before pay is called, so the outcome of this order comes back to
	 * onIpaynowTransResult.
	 */
	public void startPay(String payInfo){
		PayChannelLoger.w(TAG, "init nowpay instance");
		payPlugin = WechatPayPlugin.getInstance();
		payPlugin.init(activity);
		payPlugin.setCustomDialog(new NowpayLoading(activity)).setCallResultReceiver(this);
		payPlugin.pay(payInfo);
	}
	

	/**
	 * Does nothing if startPay never ran or if release already ran.
	 */
	public void release(){
		if(payPlugin != null){
			PayChannelLoger.w(TAG, "release nowpay instance");
			payPlugin.setCustomDialog(null).setCallResultReceiver(null);
			payPlugin  =  null;
		}
	}


	//实现ReceivePayResult 的onIpaynowTransResult方法； 
    @Override
    public void onIpaynowTransResult(ResponseParams result) {
    	// A null result becomes an error with code -1 and the generic unknown-error text.
    	if (result == null) {
    		PayChannelLoger.e(TAG, "onIpaynowTransResult result ResponseParams is null!");
    		onPayError("-1", activity.getString(R.string.pay_base_channel_pay_unknown_error));
    		return;
    	}

		new NowpayResult(result.respCode, result.respMsg, result.errorCode).parseResult(activity, new NowpayResult.Result() {
			@Override
			public void onNowPaySuccess(String message) {
				onPaySuccess(message);
			}

			@Override
			public void onNowPayCanceled() {
				NowpayComponentHelper.this.onPayCanceled();
			}

			@Override
			public void onNowPayError(String respCode, String message) {
				NowpayComponentHelper.this.onPayError(respCode, message);
			}
		});
    }

	/**
	 * onPayError gets the plugin's response code, or -1 when no result arrived.
	 */
	protected abstract void onPaySuccess(String message);
	protected abstract void onPayCanceled();
	protected abstract void onPayError(String errCode, String message);


}
