/*
 * Sends a WeChat pay request. It creates an SDK API object for one app id and registers that app
 * the first time pay is called. It then copies the fields of a WXPayInfo into a PayReq and returns
 * whether the SDK accepted the send.
 */
package com.meizu.weixin_sdk_wrapper;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class TencentWXComponent {

    public static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private Activity mActivity;
    private String mAppId;
    private IWXAPI mWxApi;
    /**
     * Becomes true once registerApp succeeds; after a failed registration, the next pay call tries
     * again.
     */
    private boolean mRegistered;

    public TencentWXComponent(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
        mWxApi = WXAPIFactory.createWXAPI(mActivity, mAppId);
    }

    public boolean isWeixinInstalled() {
        return mWxApi.isWXAppInstalled();
    }

    /**
     * invoke wx pay interface
     * 
     * @param info
     *            pay info
     * @return true if invoke success other wise return false
     */
    public boolean pay(WXPayInfo info) {
        registerAppIfNeeded();
        PayReq payReq = new PayReq();
        payReq.appId = info.appId;
        payReq.partnerId = info.partnerId;
        payReq.prepayId = info.prepayId;
        payReq.nonceStr = info.nonceStr;
        payReq.timeStamp = info.timeStamp;
        payReq.packageValue = info.packageValue;
        payReq.sign = info.sign;
        payReq.extData = info.extData;
        // true only means the SDK accepted the request; the payment outcome arrives later through
        // BaseWXPayEntryActivity.
        return mWxApi.sendReq(payReq);
    }

    private void registerAppIfNeeded() {
        if (!mRegistered) {
            mRegistered = mWxApi.registerApp(mAppId);
        }
    }

}
