/*
 * Receives Huawei HMS push callbacks. A new token is logged and passed to PushTokenManager under
 * the "huawei" label with a null third argument. Incoming pass-through messages and push-state
 * changes are only logged, and message handling is left to the base PushReceiver.
 */
package com.valrato.cc.push.pushreceiver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.valrato.cc.push.PushTokenManager;

/**
 * 华为推送回调
 */

public class HWPushMessageReceiverImpl extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.d("HMSAgent666", "onToken ----- " + token);
        PushTokenManager.INSTANCE.setToken("huawei", token, null);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Log.d("HMSAgent666", "onPushMsg ----- " + msg.length + "-----------extras" + bundle.toString());
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.d("HMSAgent666", "onPushState ----- " + pushState);

    }
}
