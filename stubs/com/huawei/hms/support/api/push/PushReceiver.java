// Stand-in for Huawei HMS push's PushReceiver (not served by any registry): a plain receiver that hands a
// push broadcast to the app's callbacks (extras "device_token" → onToken, "pushMsg" bytes → onPushMsg,
// "pushState" → onPushState). No Huawei push service runs here, so only such a broadcast calls it.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (intent.hasExtra("device_token")) {
            onToken(context, intent.getStringExtra("device_token"), extras);
        }
        if (intent.hasExtra("pushMsg")) {
            onPushMsg(context, intent.getByteArrayExtra("pushMsg"), extras);
        }
        if (intent.hasExtra("pushState")) {
            onPushState(context, intent.getBooleanExtra("pushState", false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns true when the app took the message. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
