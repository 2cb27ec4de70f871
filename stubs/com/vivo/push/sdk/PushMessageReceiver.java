// Stand-in for Vivo push's PushMessageReceiver (never served by any registry): a plain receiver that hands a
// push broadcast to the app's callbacks (extra "regId" → onReceiveRegId, "title"/"content" →
// onNotificationMessageClicked). No Vivo push service runs here, so only such a broadcast calls it.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("regId")) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        }
        if (intent.hasExtra("title")) {
            // The push parameters are always null here, while a real tapped Vivo notification
            // carries its custom parameters.
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), null));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);
}
