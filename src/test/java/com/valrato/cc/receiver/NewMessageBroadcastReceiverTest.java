/*
 * A Robolectric test that sends a received text message as an ordered broadcast to
 * NewMessageBroadcastReceiver. It checks the notification the receiver posts and then follows the
 * notification's tap intent into PushTransferActivity, which must start MainActivity with the
 * router it was given.
 */
package com.valrato.cc.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.push.PushTokenManager;
import com.valrato.cc.push.view.PushTransferActivity;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new text in the background: a notification that opens the push transfer screen, which opens the app. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageBroadcastReceiverTest {

    @Test
    public void notifiesAndTapOpensTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Registered at run time for the new-message action only, so the broadcast below reaches
        // this receiver.
        app.registerReceiver(new NewMessageBroadcastReceiver(), new IntentFilter(RongIMHelper.ACTION_NEW_MESSAGE));
        TextMessage text = TextMessage.obtain("晚上好");
        // The extra JSON carries the sender name next to the message text.
        text.setExtra("{\"fromName\":\"小王\"}");
        Message message = new Message(1, Conversation.ConversationType.PRIVATE, "u200", "u200", 1L, text);
        app.sendOrderedBroadcast(new Intent(RongIMHelper.ACTION_NEW_MESSAGE).putExtra("type", "receive_message")
                .putExtra("message", message), null);
        // Running the main looper delivers the broadcast, so onReceive has finished before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 2; its text must be the message body.
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("晚上好", shadowOf(notification).getContentText().toString());
        // The pending intent's saved intent is what a tap on the notification would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushTransferActivity.class.getName(), tap.getComponent().getClassName());

        // A static flag, set here, that makes the transfer screen start MainActivity and pass the
        // router extra along.
        PushTokenManager.isAppRunning = true;
        PushTransferActivity transfer = Robolectric.buildActivity(PushTransferActivity.class,
                tap.putExtra("type", "5").putExtra("router", "/messages")).setup().get();
        Intent next = shadowOf(transfer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/messages", next.getStringExtra("router"));
    }
}
