// Stand-in for Rong Cloud's PushMessageReceiver (io.rong.push, not served by any registry): a plain receiver
// that hands a push broadcast (action ARRIVED / CLICKED / THIRD_PARTY_STATE, extras "pushType", "message",
// "action", "resultCode") to the app's callbacks. No push service runs here, so only such a broadcast calls it.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String THIRD_PARTY_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("pushType");
        PushType pushType = type == null ? PushType.RONG : PushType.valueOf(type);
        PushNotificationMessage message = intent.getParcelableExtra("message");
        if (ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, pushType, message);
        } else if (CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, pushType, message);
        } else if (THIRD_PARTY_STATE.equals(intent.getAction())) {
            onThirdPartyPushState(pushType, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0));
        }
    }

    /** Returns true when the app showed the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** Returns true when the app opened its own screen. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
