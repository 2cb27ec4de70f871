/*
 * Drives ChatActivityR against a ChatServer whose user ME is logged in and connected before each
 * test. The first test opens the chat, sends a text that the server masks and pushes, receives
 * PEER's reply and waits for the unread count to clear. The other two tests check that incoming
 * texts still render as text in two cases: when they carry no extra data, and when they hold an
 * emoji-like code that matches no emoji.
 */
package com.valrato.cc.activity.rong;

import static org.junit.Assert.assertEquals;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc5.R;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.MessagesRoutes;

/** One-to-one chat: open the chat, send a text (contact numbers masked by the server), receive the reply. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityRTest {
    /**
     * Stopped through its server in tearDown, so each test starts from a fresh one.
     */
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
    public void sendsAndReceivesTexts() throws Exception {
        Intent intent = new Intent().putExtra("targetId", ChatServer.PEER).putExtra("toName", "小王").putExtra("toIcon", "");
        final ChatActivityR activity = Robolectric.buildActivity(ChatActivityR.class, intent).setup().get();
        // Set before the tap on tv_chat_open, which the test expects to reveal the input bar
        // rl_bottom.
        activity.setOnlyBindMobile("true");
        activity.findViewById(R.id.tv_chat_open).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE;
            }
        });

        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("加我 13812345678");
        // Rows are counted without footers, so one row means the sent message came back into the
        // list.
        activity.findViewById(R.id.btn_send).performClick();
        final ListView list = activity.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        });
        TextMessage sent = (TextMessage) ((Message) list.getAdapter().getItem(0)).getContent();
        // The number 13812345678 is replaced by *** while the rest of the text stays, and the
        // extra JSON names the receiver as toId.
        assertEquals("加我 ***", sent.getContent());
        assertEquals(ChatServer.PEER, new JSONObject(sent.getExtra()).getString("toId"));
        // Sending one message records exactly one push on the server.
        assertEquals(1, chat.server.table("pushes").size());

        // peerSends delivers a text from PEER to ME, which should arrive as the second row.
        chat.peerSends("你好");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
            }
        });
        Message received = (Message) list.getAdapter().getItem(1);
        assertEquals(ChatServer.PEER, received.getSenderUserId());
        assertEquals("你好", ((TextMessage) received.getContent()).getContent());
        // The conversation is keyed ME|PRIVATE|PEER; its unread count is polled rather than
        // asserted, because it may still be updating when the row shows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return chat.server.table("rongConversations").get(ChatServer.ME + "|PRIVATE|" + ChatServer.PEER)
                        .getInt("unread") == 0;
            }
        });
    }

    /** A text that carries no sender data (no extra) still shows in the open chat. */
    @Test
    public void showsATextWithoutSenderData() throws Exception {
        Intent intent = new Intent().putExtra("targetId", ChatServer.PEER).putExtra("toName", "小王").putExtra("toIcon", "");
        // The chat is built before the message is sent, so the text arrives while the chat is
        // open.
        ChatActivityR activity = Robolectric.buildActivity(ChatActivityR.class, intent).setup().get();
        // Sent straight through MessagesRoutes with only a type and content and no extra.
        MessagesRoutes.send(chat.server, ChatServer.PEER, "PRIVATE", ChatServer.ME,
                new JSONObject().put("type", "text").put("content", "你好"));
        final ListView list = activity.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        });
        assertEquals("你好", ((TextMessage) ((Message) list.getAdapter().getItem(0)).getContent()).getContent());
    }

    /** A code shaped like an emoji but with a number past any emoji stays text in the chat. */
    @Test
    public void showsAnUnknownEmojiCodeAsText() throws Exception {
        Intent intent = new Intent().putExtra("targetId", ChatServer.PEER).putExtra("toName", "小王").putExtra("toIcon", "");
        final ChatActivityR activity = Robolectric.buildActivity(ChatActivityR.class, intent).setup().get();
        // The code has the shape of an emoji code, but its number is too large to match one.
        chat.peerSends("[ee_99999999999]");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Looked up on each poll because the incoming text view exists only once its row
                // is drawn, and is null until then.
                TextView text = activity.findViewById(R.id.tv_chat_left_text);
                return text != null && "[ee_99999999999]".equals(text.getText().toString());
            }
        });
    }
}
