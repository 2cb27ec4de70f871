package com.valrato.cc.activity.rong;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import server.MessagesRoutes;

/** Anonymous discussion: created as the profile screen does, the creator talks anonymously, replies arrive. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityDiscussTest {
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
    public void creatorSendsAnonymouslyAndReceivesReplies() throws Exception {
        final String[] id = new String[1];
        RongIMClient.getInstance().createDiscussion("我(匿)", Arrays.asList(ChatServer.ME, ChatServer.PEER),
                new RongIMClient.CreateDiscussionCallback() {
                    public void onSuccess(String discussionId) {
                        id[0] = discussionId;
                    }

                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        ChatServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return id[0] != null;
            }
        });
        Intent intent = new Intent().putExtra("targetId", id[0]).putExtra("toName", "小王(匿)").putExtra("toIcon", "");
        final ChatActivityDiscuss activity = Robolectric.buildActivity(ChatActivityDiscuss.class, intent).setup().get();
        activity.setOnlyBindMobile("true");
        final ListView list = activity.findViewById(R.id.list);
        ChatServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());

        activity.findViewById(R.id.tv_chat_open).performClick();
        ChatServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("想问问你");
        activity.findViewById(R.id.btn_send).performClick();
        ChatServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        });
        JSONObject sent = chat.server.table("rongMessages").get("2");
        assertEquals("[\"" + ChatServer.PEER + "\"]", sent.getJSONArray("recipients").toString());
        JSONObject extra = new JSONObject(sent.getJSONObject("content").getString("extra"));
        assertEquals(PrefsUtil.getAnonName(), extra.getString("fromName"));

        MessagesRoutes.send(chat.server, ChatServer.PEER, "DISCUSSION", id[0],
                new JSONObject().put("type", "text").put("content", "你说").put("extra", "{}"));
        ChatServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
            }
        });
    }
}
