/*
 * Runs the anonymous discussion path against a ChatServer that is logged into and connected before
 * each test and stopped afterwards. The peer's UserInfoActivity is opened, and its anonymous
 * button must start ChatActivityDiscuss with an anonymous name and a target id. The server must
 * also store a discussion under the key "creator|peer". The chat screen then starts empty. A sent
 * message must reach the server addressed only to the peer and carrying the anonymous name. A
 * message pushed by the peer into the same discussion must then appear as a second row.
 */
package com.valrato.cc.activity.rong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.MessagesRoutes;
import testing.OwnView;

/** Anonymous discussion: opened from the peer's page, the creator talks anonymously, replies arrive and show. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityDiscussTest {
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatServer();
        // The login and connection happen before any screen is built, so every activity in the
        // test starts with a connected session.
        chat.loginAndConnect();
    }

    @After
    public void tearDown() {
        chat.server.stop();
    }

    @Test
    public void creatorSendsAnonymouslyAndReceivesReplies() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps the screen
        // Changed in the server's users table before the page is built, so the value is in place
        // for the page's first load.
        chat.server.table("users").get(ChatServer.ME).put("ac_vip_limited", 1);
        final UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("id", ChatServer.PEER)).setup().get();
        // Seeing the peer's name confirms the profile has loaded before the anonymous button is
        // tapped.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "小王".contentEquals(((TextView) page.findViewById(R.id.tv_myself_name)).getText());
            }
        });
        // the page's own 匿名聊天, outside its lists (the list's headers repeat the id)
        OwnView.find(page, R.id.tv_user_anon).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivityDiscuss.class.getName(), intent.getComponent().getClassName());
        // The title is the peer's shown name with the anonymous suffix appended.
        assertEquals("小王(匿)", intent.getStringExtra("toName"));
        final String id = intent.getStringExtra("targetId");
        // The discussion id is stored on the server asynchronously, under the key "creator id|peer
        // id", so the test waits for it before opening the chat.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.server.table("discussIds").containsKey(ChatServer.ME + "|" + ChatServer.PEER);
            }
        });
        final ChatActivityDiscuss activity = Robolectric.buildActivity(ChatActivityDiscuss.class, intent).setup().get();
        activity.setOnlyBindMobile("true");
        final ListView list = activity.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Footer views are counted by the adapter and subtracted; zero rows means the new
        // discussion has no earlier messages.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The input bar becomes visible only after this tap, so text is typed only once rl_bottom
        // shows.
        activity.findViewById(R.id.tv_chat_open).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("想问问你");
        activity.findViewById(R.id.btn_send).performClick();
        // One row after sending shows the message was added locally to the list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        });
        JSONObject sent = chat.server.table("rongMessages").get("2");
        assertEquals("[\"" + ChatServer.PEER + "\"]", sent.getJSONArray("recipients").toString());
        // The extra field is a JSON string inside content, so it is parsed again. Its fromName
        // must be the anonymous name from PrefsUtil.
        JSONObject extra = new JSONObject(sent.getJSONObject("content").getString("extra"));
        assertEquals(PrefsUtil.getAnonName(), extra.getString("fromName"));

        // The reply is pushed from the peer into the same DISCUSSION target id, as the server
        // would deliver it.
        MessagesRoutes.send(chat.server, ChatServer.PEER, "DISCUSSION", id,
                new JSONObject().put("type", "text").put("content", "你说").put("extra", "{}"));
        // This counts the list's laid-out child views rather than adapter rows, so the reply must
        // actually be drawn.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
    }
}
