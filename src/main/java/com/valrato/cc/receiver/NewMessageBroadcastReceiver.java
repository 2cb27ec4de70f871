/*
 * Handles an incoming Rong IM message broadcast by posting a notification for text messages whose
 * "intent" extra field has no URL, as judged by RongIMHelper.isContainUrl. The notification opens
 * PushTransferActivity with "from"="rongyun" and, when present, the intent string as its data.
 * Every broadcast, whatever its content, ends with abortBroadcast, so lower-priority receivers of
 * an ordered broadcast do not get it. cancel clears the app's notifications.
 */
package com.valrato.cc.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import astro.engine.StringUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.push.view.PushTransferActivity;
import com.valrato.cc5.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        String messageText;
        // The type is only logged; unlike RongPushMessageReceiverImpl, the login type does not
        // stop processing here.
        String action = intent.getStringExtra("type");
        if ("LoginSucessRongYun".equals(action)) {
            Log.d("NewMessageBroadcast", "接收到登录消息从MainActivity");
        } else if ("receive_message".equals(action)) {
            Log.d("NewMessageBroadcast", "接收到正常消息从MainActivity");
        }

        Message message = intent.getParcelableExtra("message");
        // Without a message nothing is posted, but the broadcast is still aborted.
        if (message != null) {
            MessageContent content = message.getContent();
            messageText = "你接收到一条新的消息";
            String intentString = "";
            if (content instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) content;
                if (textMessage.getContent() != null) {
                    messageText = textMessage.getContent();
                    Log.d("onReceive", "onReceive: ----- " + textMessage.getExtra());
                    try {
                        if (!TextUtils.isEmpty(textMessage.getExtra())) {
                            JSONObject jsonObject = new JSONObject(textMessage.getExtra());
                            // optString returns "" for a missing key instead of throwing, so a
                            // payload with only "intent" still yields that string.
                            String fromName = jsonObject.optString("fromName");
                            intentString = jsonObject.optString("intent");
                            Log.d("onReceive", "intentString: ----- " + intentString);
                            StringUtils.isNotBlank(fromName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("meizunoti", "text: ----- ");
                // 只有不带链接的消息才在这里弹通知
                if (!RongIMHelper.isContainUrl(intentString)) {
                    Log.d("meizunoti", "true: ----- ");
                    Intent transferIntent = new Intent(context, PushTransferActivity.class);
                    transferIntent.putExtra("from", "rongyun");
                    if (!TextUtils.isEmpty(intentString)) {
                        // Data takes part in PendingIntent matching, so distinct intent strings
                        // give distinct PendingIntents, while equal ones share one whose extras
                        // FLAG_UPDATE_CURRENT replaces.
                        transferIntent.setData(Uri.parse(intentString));
                    }
                    // Any failure while building or posting, such as a null manager, is swallowed,
                    // and execution continues to abortBroadcast.
                    try {
                        NotificationManager notificationManager = (NotificationManager)
                                context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification.Builder builder;
                        // From API 26 a notification needs a channel; creating "cc" again with the
                        // same id keeps the existing channel rather than adding one, so this can
                        // run for every message.
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationChannel mNotificationChannel = new NotificationChannel("cc",
                                    "cece", NotificationManager.IMPORTANCE_DEFAULT);
                            mNotificationChannel.enableVibration(false);
                            notificationManager.createNotificationChannel(mNotificationChannel);
                            // The channel path builds with BaseApplication.appContext, while the
                            // older path uses the receiver's context.
                            builder = new Notification.Builder(BaseApplication.appContext, "cc");
                        } else {
                            builder = new Notification.Builder(context);
                        }
                        VdsAgent.onPendingIntentGetActivityShortBefore(context, 0, transferIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                transferIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        VdsAgent.onPendingIntentGetActivityShortAfter(context, 0, transferIntent, PendingIntent.FLAG_UPDATE_CURRENT, pendingIntent);

                        builder.setSmallIcon(R.drawable.ic_launcher)
                                .setTicker("接收到一条新的消息")
                                .setContentInfo("测测星座")
                                .setContentTitle("小测")
                                .setContentText(messageText)
                                .setAutoCancel(true)
                                .setSound(null)
                                .setVibrate(null)
                                .setContentIntent(pendingIntent);
                        Notification notification = builder.build();
                        // Id 2 is shared with RongPushMessageReceiverImpl, so each new
                        // notification replaces the one before and only the latest message stays
                        // visible.
                        notificationManager.notify(2, notification);
                        VdsAgent.onNotify(notificationManager, 2, notification);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // This runs for every broadcast, including ones with no message or a URL message, and only
        // takes effect for ordered broadcasts.
        abortBroadcast();
    }

    /**
     * Clears every notification this app has posted, not only id 2, and ignores any exception.
     */
    public static void cancel(Context context) {
        try {

            NotificationManager nm = (NotificationManager) context.getApplicationContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        } catch (Exception ignored) {
        }
    }
}
