/*
 * Checks that an invitation command from the peer becomes a stored message group that can be
 * followed from the group list into the thread detail. The command body comes from the app's own
 * RongIMHelper, built from a MessageData, and is sent through the server. The test waits until the
 * app has saved a ChatRecord before it opens any screen.
 */
package com.valrato.cc.activity.rong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.widget.ListView;

import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.ChatMessage;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.model.MessageData;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.MessagesRoutes;

/** Action messages: an invitation command from another user is stored and shown in its group and thread. */
@RunWith(RobolectricTestRunner.class)
public class MessageByActionActivityTest {
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatServer();
        chat.loginAndConnect();
    }

    @After
    public void tearDown() {
        chat.server.stop();
    }

    @Test
    public void invitationIsStoredAndOpensItsThread() throws Exception {
        MessageData data = new MessageData();
        data.setFromId(ChatServer.PEER);
        data.setFromName("小王");
        data.setThreadId("t9");
        data.setThreadTitle("今年运势如何");
        data.setAskTime("5000");
        data.setLink_type("invite");
        data.setTitle("3张星票邀请你回答该问题");
        // The app builds the command data itself, so the test sends exactly what a real invite
        // carries.
        JSONObject command = RongIMHelper.getInstance().getInviteMessageData(data);
        MessagesRoutes.send(chat.server, ChatServer.PEER, "PRIVATE", ChatServer.ME, new JSONObject()
                .put("type", "command").put("name", "小王回复了你").put("data", command.toString()));
        // The command arrives over the IM connection after the send returns, so nothing below may
        // run until the record is in the database.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ItemDbHelper.getChatDb().findFirst(ChatRecord.class) != null;
            }
        });

        // groupType thread selects the group this invite is stored under.
        MessageByActionActivity activity = Robolectric.buildActivity(MessageByActionActivity.class,
                new Intent().putExtra("groupType", "thread")).setup().get();
        ListView list = activity.findViewById(R.id.xlv_contact);
        // The adapter also counts the list's footer views, so they are subtracted to leave the one
        // record.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        ChatRecord record = (ChatRecord) list.getAdapter().getItem(0);
        assertEquals("今年运势如何", record.getThreadName());
        assertEquals(1, record.getUnRead());

        // Opening the thread marks its record read, taking unread from 1 to 0.
        activity.onItemClick(list, null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("t9", detail.getStringExtra("threadId"));
        assertEquals(0, ItemDbHelper.getChatDb().findFirst(ChatRecord.class).getUnRead());
        // Built from the intent that the group list started, so it gets the same threadId, t9.
        MessageByActionDetailActivity detailActivity = Robolectric.buildActivity(MessageByActionDetailActivity.class,
                detail).setup().get();
        ListView messages = detailActivity.findViewById(R.id.list);
        assertEquals(1, messages.getAdapter().getCount());
        // The detail row shows the invite's title as its comment.
        assertEquals("3张星票邀请你回答该问题", ((ChatMessage) messages.getAdapter().getItem(0)).getComment());
    }
}
