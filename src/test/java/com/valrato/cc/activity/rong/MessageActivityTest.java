/*
 * Drives the message centre against the local server from ChatServer, which each test builds
 * fresh, logs into in setUp and stops in tearDown. The first test mixes a locally stored group
 * record with a live chat from the peer. It checks both rows and their unread counts, clears them
 * with the ignore button and then opens the chat row. The second checks that delete still works on
 * a recreated activity. The third makes the server forget the IM token and checks that the app
 * drops it and fetches a new one.
 */
package com.valrato.cc.activity.rong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The message centre: chats and stored message groups with unread counts; "ignore" reads them all; an IM token the server dropped is fetched again. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * A new server per test, so no tables or login carry over from one test to the next.
     */
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatServer();
        // Must run before any activity is built: it stores the login in prefs and waits until the
        // server holds an IM cursor for me, so messages sent later reach a client the server
        // counts as connected.
        chat.loginAndConnect();
    }

    @After
    public void tearDown() {
        chat.server.stop();
    }

    @Test
    public void listsChatsAndGroupsAndIgnoresUnread() throws Exception {
        // A stored group with no thread name of its own; the screen is expected to name it 问问消息
        // and keep its 2 unread.
        ChatRecord group = new ChatRecord();
        group.setData_type("comment");
        group.setGroupType("thread");
        group.setThreadId("t1");
        group.setLastMessage("有人回答了你");
        group.setLastTime(1000L);
        group.setUnRead(2);
        ItemDbHelper.getChatDb().save(group);
        // A single text from the peer, so the chat row's unread count is 1.
        chat.peerSends("在吗");

        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView list = activity.allFragment.getView().findViewById(R.id.lv_message_all);
        // The rows arrive after setup returns, so the test waits for both the peer's chat and the
        // stored group before reading the adapter.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The chat row is expected at position 0 and the group at position 1.
        ChatRecord first = (ChatRecord) list.getAdapter().getItem(0);
        ChatRecord second = (ChatRecord) list.getAdapter().getItem(1);
        assertEquals("小王", first.getThreadName());
        assertEquals("在吗", first.getLastMessage());
        assertEquals(1, first.getUnRead());
        assertEquals("问问消息", second.getThreadName());
        assertEquals(2, second.getUnRead());

        activity.findViewById(R.id.ll_message_ignore).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Done only when both sides are read: the server conversation, keyed
                // owner|type|target (here u100|PRIVATE|u200), has unread 0, and the group row
                // shows 0.
                return chat.server.table("rongConversations").get(ChatServer.ME + "|PRIVATE|" + ChatServer.PEER)
                        .getInt("unread") == 0 && ((ChatRecord) list.getAdapter().getItem(1)).getUnRead() == 0;
            }
        });
        // The ignore also reaches the local database, not only the shown row.
        assertEquals(0, ItemDbHelper.getChatDb().findFirst(ChatRecord.class).getUnRead());

        // Calls the fragment's handler directly for position 0, the chat row, passing no view.
        activity.allFragment.onItemClick(list, null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivityR.class.getName(), next.getComponent().getClassName());
        // The chat screen opens for the peer, who is named by targetId.
        assertEquals(ChatServer.PEER, next.getStringExtra("targetId"));
    }

    /** After the screen is recreated (a rotation), "delete" still takes the chats it shows off the list. */
    @Test
    public void deletesChatsAfterARotation() throws Exception {
        chat.peerSends("在吗");
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        // Recreate replaces the activity, so the list below is looked up on the new instance
        // rather than kept from before.
        controller.recreate();
        final MessageActivity activity = controller.get();
        // Looked up in the activity's view tree, which also holds the fragment's list.
        final ListView list = activity.findViewById(R.id.lv_message_all);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unreadOf(list, "小王") == 1;
            }
        });

        // Delete must take the row off the list completely, which unreadOf reports as -1.
        activity.findViewById(R.id.ll_message_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unreadOf(list, "小王") == -1;
            }
        });
    }

    /** The unread count of the shown row named name, -1 while there is none. */
    private static int unreadOf(ListView list, String name) {
        // Scans the rows in order and returns the first whose thread name matches; if two rows
        // share a name, only the first counts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatRecord row = (ChatRecord) list.getAdapter().getItem(i);
            if (name.equals(row.getThreadName())) {
                return row.getUnRead();
            }
        }
        return -1;
    }

    @Test
    public void expiredImTokenIsFetchedAgainOnNextStart() throws Exception {
        // the server drops the IM token the app keeps
        chat.server.table("rongTokens").clear();
        // Clearing the cursors as well makes the final wait prove a new connection, not the one
        // left over from setUp.
        chat.server.table("rongCursors").clear();
        RongIMHelper.getInstance().loginRong();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // When the server refuses the token, the app empties its stored rongToken.
                return TextUtils.isEmpty(PrefsUtil.var("rongToken"));
            }
        });
        // the next start asks for a new token and the IM client connects with it
        RongIMHelper.getInstance().loginRong();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.server.table("rongCursors").containsKey(ChatServer.ME);
            }
        });
    }
}
