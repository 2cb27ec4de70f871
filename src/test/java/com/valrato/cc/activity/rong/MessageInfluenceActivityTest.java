/*
 * Checks the screen where the user pays the asked number of stars to open a chat. The balance is
 * set both on the server and in the local prefs so the two agree. The test then waits for the
 * screen to finish and reads its result code and the server tables.
 */
package com.valrato.cc.activity.rong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;

import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Not enough influence: paying the asked stars opens the chat (result 29); the server takes the stars. */
@RunWith(RobolectricTestRunner.class)
public class MessageInfluenceActivityTest {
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
    public void paysStarsToOpenTheChat() throws Exception {
        // Both copies get 10 stars: the server user who is charged, and the value kept locally in
        // prefs.
        chat.server.table("users").get(ChatServer.ME).put("ac_xscore", 10);
        PrefsUtil.setlvar("ac_xscore", 10);
        // Asks 6 stars to open a chat with the peer.
        Intent intent = new Intent().putExtra("star", 6).putExtra("toId", ChatServer.PEER);
        final MessageInfluenceActivity activity = Robolectric.buildActivity(MessageInfluenceActivity.class, intent)
                .setup().get();
        activity.findViewById(R.id.tv_open_chat).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The screen finishing does not show that a payment happened; the result code and the
        // server state below do.
        assertEquals(29, shadowOf(activity).getResultCode());
        // 10 stars minus the 6 asked leaves 4.
        assertEquals(4, chat.server.table("users").get(ChatServer.ME).getInt("ac_xscore"));
        // The paid chat is recorded under me|peer, here u100|u200.
        assertTrue(chat.server.table("starChats").containsKey(ChatServer.ME + "|" + ChatServer.PEER));
    }
}
