/*
 * Adapts the pay plugin's loading-dialog interface to the app's own IPayChannelLoading, which
 * PayChannelManager's builder creates. The latest message is kept so that a dialog built later by
 * show starts with it.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.content.Context;

import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;
import com.meizu.pay_base_channel.IPayChannelLoading;
import com.meizu.pay_base_channel.PayChannelManager;

public class NowpayLoading implements IpaynowLoading{

	private Context context;
	private IPayChannelLoading loading;
	private String message;

	public NowpayLoading(Context context) {
		this.context  = context;
	}
	
	@Override
	public void setLoadingMsg(String loadingMsg) {
		// The message is stored even when no dialog is up, and createLoading applies it to the
		// next one.
		this.message = loadingMsg;
		if(loading != null && loading.isShowing()){
			loading.setMessage(message);
		}
	}

	@Override
	public Object show() {
		createLoading();
		loading.show();
		return loading;
	}

	@Override
	public boolean isShowing() {
		return loading != null && loading.isShowing();
	}

	@Override
	public void dismiss() {
		if(loading != null && loading.isShowing()){
			loading.dismiss();
		}
	}
	
	/**
	 * Any existing dialog is dismissed and replaced, so each show builds a fresh non-cancelable
	 * dialog.
	 */
	private void createLoading(){
		if(loading != null){
			if(loading.isShowing()){
				loading.dismiss();
			}
			loading = null;
		}
		loading = 	PayChannelManager.getPayLoadingBuilderInstance().instancePayChannelLoading(context);
		loading.setCancelable(false);
		loading.setMessage(message);
	}

}
