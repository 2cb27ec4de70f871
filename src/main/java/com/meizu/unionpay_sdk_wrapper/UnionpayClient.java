/*
 * Payment client for the card channel. startPay builds an in-process Binder callback, wraps it in
 * MzThirdPartyPayResponse and launches UnionPayBridgeActivity, with the payment data as the
 * transaction number. The bridge's reports come back on that callback and become the base client's
 * success, error or cancel notifications.
 */
package com.meizu.unionpay_sdk_wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.pay_base_channel.PayChannelLoger;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

public class UnionpayClient extends ThirdPartyBaseClient {
    private static final String TAG = "UnionpayClient";

    public UnionpayClient(Activity activity, Handler handler, IPayResultListener listener, String channel) {
        super(activity, handler, listener, channel);
    }

    @Override
    protected void startPay() {
        IMzThirdPartPayResponse.Stub stub = new IMzThirdPartPayResponse.Stub() {

            @Override
            public void onResult(Bundle result) throws RemoteException {
                // The result Bundle is not examined, so any onResult counts as success.
                notifySuccess();
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
            	// A non-empty message means a real failure. A null or empty message, which the
            	// bridge sends on cancel or on destroy, is treated as a cancel.
            	if(!TextUtils.isEmpty(errorMessage)){
            		 PayChannelLoger.e(TAG, errorCode+"",errorMessage);
            		 notifyError(errorMessage);
            	}else{
            		//没有错误信息时按取消处理
            		PayChannelLoger.e(TAG, errorCode+"",errorMessage);
                    notifyCanceled();
            	}
            	
            }
        };
        MzThirdPartyPayResponse  response= new MzThirdPartyPayResponse(stub);
        // activity serves both as the Activity that starts the bridge and as the Intent's Context.
        UnionPayBridgeActivity.startUnionPayActivity(activity, activity, payInfo.payData, response);
    }
}
