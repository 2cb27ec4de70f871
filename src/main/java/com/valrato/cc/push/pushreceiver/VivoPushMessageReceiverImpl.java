/*
 * Receives vivo push callbacks and only logs them: the clicked notification message and the newly
 * issued registration id, which is not passed on here.
 */
package com.valrato.cc.push.pushreceiver;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.PushMessageReceiver;

public class VivoPushMessageReceiverImpl extends PushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage mes) {
        Log.d("PushClient", "UPSNotificationMessage----------" + mes.toString());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.d("onReceiveRegId", "onToken ----- " + regId);
    }
}
