/*
 * Base class for the WeChat pay callback Activity; a subclass supplies the app id. onCreate and
 * onNewIntent pass each launching Intent to the SDK, which calls back onReq or onResp. A pay
 * response is copied into a WXPayResult and sent as a broadcast limited to this package. The
 * static helpers let a client register for that broadcast, unregister, and rebuild the result from
 * the received Intent. The Activity finishes after every handled response or rejected Intent.
 */
package com.meizu.weixin_sdk_wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meizu.pay_base_channel.BaseThirdPartyActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class BaseWXPayEntryActivity extends BaseThirdPartyActivity implements IWXAPIEventHandler {

    private static final String ACTION_PAY_RESULT = "com.meizu.account.weixin.pay_result";

    private IWXAPI mWxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory.createWXAPI(this, getAppId());
        // handleIntent returns false when the Intent is not one the SDK can handle, so the
        // Activity has nothing to do and closes.
        if (!mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest launch Intent.
        setIntent(intent);
        if (!mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付的响应类型
        if (resp.getType() == 5) {
            if (resp instanceof PayResp) {
                sendPayResultBroadcast((PayResp) resp);
            } else {
                Log.e(BaseWXPayEntryActivity.class.getSimpleName(), "resp not a PayResp!");
            }
        }
        finish();
    }

    /**
     * Copies the response fields in the order WXPayResult's constructor takes them, then bundles
     * them with toBundle so parseResp can rebuild them through fromBundle.
     */
    private void sendPayResultBroadcast(PayResp resp) {
        WXPayResult payResult = new WXPayResult(resp.extData, resp.prepayId, resp.returnKey,
                resp.transaction, resp.errStr, resp.openId, resp.errCode);
        Intent intent = new Intent(ACTION_PAY_RESULT);
        intent.putExtras(payResult.toBundle());
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    protected abstract String getAppId();

    public static final void registerPayResultBroadcast(Context context, BroadcastReceiver receiver) {
        // Any registration exception is swallowed, so the caller gets neither result broadcasts
        // nor an error.
        try {
            IntentFilter filter = new IntentFilter(ACTION_PAY_RESULT);
            // From API 33 the flags overload is used with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps do not reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static final void unregisterPayResultBroadcast(Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws, and the exception is
            // swallowed here.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // ignore
        }
    }

    public static final WXPayResult parseResp(Intent intent) {
        // Returns null when the Intent has no extras, so callers must check for null before
        // reading fields.
        if (intent.getExtras() != null) {
            return WXPayResult.fromBundle(intent.getExtras());
        } else {
            Log.e(BaseWXPayEntryActivity.class.getSimpleName(), "intent's extras is null!");
            return null;
        }
    }
}
