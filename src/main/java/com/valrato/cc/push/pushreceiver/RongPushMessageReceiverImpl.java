/*
 * Turns a Rong IM message broadcast into a local notification. onReceive reads the "type" extra
 * and returns at once for the login type. It then takes the Message from the "message" extra and
 * branches on its content. A text message gets a notification titled with its sender that opens
 * WebActivity or MainActivity. A command message gets a fixed "reply" notification that opens
 * MainActivity. Any other content posts nothing, and an exception anywhere is caught at the end
 * and only logged.
 */
package com.valrato.cc.push.pushreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import astro.engine.StringUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.socks.library.KLog;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.mvp.web.WebActivity;
import com.valrato.cc5.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ContextUtils;

/**
 * 融云push 接收
 */

public class RongPushMessageReceiverImpl extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        try{
            String senderName;
            String messageText;
            Intent targetIntent = new Intent(context, MainActivity.class);
            String action = intent.getStringExtra("type");
            // These are the fallback text and sender, kept when the message is not text, has null
            // content, or carries extras that fail to parse.
            messageText = "你接收到一条新的消息";
            senderName = "您的好友";
            // Only the login type stops here; "receive_message", any other value, or a missing
            // type all go on to build a notification.
            if ("LoginSucessRongYun".equals(action)) {
                return;
            } else if ("receive_message".equals(action)) {
                Log.d("RECEIVE_MESSAGE", "onReceive: ----- RECEIVE_MESSAGE");
            }
            // If the "message" extra is missing, getContent throws a NullPointerException, which
            // the outer catch logs, so nothing is posted.
            Message message = intent.getParcelableExtra("message");
            MessageContent content = message.getContent();

            Log.d("chatRoom666", "message =====" + message + " ===== content =====" + content);
            boolean isTextMessage = true;

            if (content instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) content;
                if (textMessage.getContent() != null) {
                    messageText = textMessage.getContent();
                    try {
                        // 扩展字段里带有发送者名称和可选的网页链接
                        JSONObject jsonObject = new JSONObject(textMessage.getExtra() != null ? textMessage.getExtra() : "{}");
                        String fromName = jsonObject.getString("fromName");
                        String url = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            targetIntent = new Intent(context, WebActivity.class);
                            targetIntent.putExtra("url", url);
                        } else {
                            targetIntent = new Intent(context, MainActivity.class);
                        }
                        if (StringUtils.isNotBlank(fromName)) {
                            senderName = fromName;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (message.getContent() instanceof CommandMessage){
                // Clearing the flag keeps the shared text-notification block below from posting a
                // second notification for a command.
                isTextMessage = false;
                String contentString = "你接收到一条新的消息";

                NotificationManager manager = (NotificationManager) ContextUtils.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra("from", "background");
                Context applicationContext = ContextUtils.getApplicationContext();
                VdsAgent.onPendingIntentGetActivityShortBefore(applicationContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pi = PendingIntent.getActivity(applicationContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                VdsAgent.onPendingIntentGetActivityShortAfter(applicationContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT, pi);

                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker("接收到一条新的消息")
                        .setContentInfo("测测星座")
                        .setContentTitle("回复消息")
                        .setContentText(contentString)
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .setSound(null)
                        .setVibrate(null)
                        ;
                if (manager != null) {
                    Notification notification = builder.build();
                    // Id 2 is also used by the text branch and by NewMessageBroadcastReceiver, so
                    // posting here replaces whichever of those notifications is showing.
                    manager.notify(2, notification);
                    VdsAgent.onNotify(manager, 2, notification);
                }
            }
            else {
                // Any other content type ends here without a notification.
                Log.d("chatRoom666", "else ===== else");
                isTextMessage = false;
            }

            if (isTextMessage) {
                NotificationManager manager = (NotificationManager) ContextUtils.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                // The extra is added after the branch has chosen the target, so both WebActivity
                // and MainActivity receive it.
                targetIntent.putExtra("from", "background");
                Context applicationContext = ContextUtils.getApplicationContext();
                VdsAgent.onPendingIntentGetActivityShortBefore(applicationContext, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // PendingIntent matching ignores extras, so with request code 0 and
                // FLAG_UPDATE_CURRENT a later notification for the same activity reuses one
                // PendingIntent and overwrites its extras.
                PendingIntent pi = PendingIntent.getActivity(applicationContext, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                VdsAgent.onPendingIntentGetActivityShortAfter(applicationContext, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT, pi);

                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker("接收到一条新的消息")
                        .setContentInfo("测测星座")
                        .setContentTitle(senderName)
                        .setContentText(messageText)
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentIntent(pi);
                builder.setVibrate(null);
                builder.setSound(null);

                if (manager != null) {
                    Notification notification = builder.build();
                    manager.notify(2, notification);
                    VdsAgent.onNotify(manager, 2, notification);
                }
            }
        }
        catch (Exception e){
            // This catches every failure in the steps above, so a malformed broadcast ends with
            // this log line and no notification.
            KLog.e("rongPush 出错");
        }
    }
}
