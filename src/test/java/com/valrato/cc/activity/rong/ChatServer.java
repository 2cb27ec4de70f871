package com.valrato.cc.activity.rong;

import static testing.MainLoop.waitFor;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.util.PrefsUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.ApiServer;
import server.MessagesRoutes;

/** The server stand-in with two users, "me" (logged in, IM connected as the app does it) and a peer. */
final class ChatServer {
    static final String ME = "u100";
    static final String PEER = "u200";
    final ApiServer server = new ApiServer();

    ChatServer() throws Exception {
        // Port 0 lets the server pick a free port. The base URL must be set before any screen
        // calls the API.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        user(ME, "我");
        user(PEER, "小王");
    }

    private void user(String id, String name) throws Exception {
        // Every user starts with 0 stars; the tests that pay raise this themselves.
        server.table("users").put(id, new JSONObject().put("userId", id).put("userName", name)
                .put("iconId", "anonymous").put("chatNoticeRead", true).put("ac_xscore", 0));
    }

    /** Logs "me" in and connects the IM client the way the app's start does. */
    void loginAndConnect() throws Exception {
        // These prefs are what the app reads as the logged-in user. The token comes from the
        // server's own login so that its requests are accepted.
        PrefsUtil.setvar("userId", ME);
        PrefsUtil.setvar("token", server.login(ME));
        PrefsUtil.setvar("userName", "我");
        PrefsUtil.setvar("iconId", "anonymous");
        RongIMHelper.RongIMClientInit(RuntimeEnvironment.getApplication());
        RongIMHelper.getInstance().loginRong();
        // The connection is up once the server holds a cursor for "me"; every test starts only
        // after this point.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.table("rongCursors").containsKey(ME);
            }
        });
    }

    /** The peer sends me a text (with the sender data the app puts in its extra). */
    void peerSends(String text) throws Exception {
        // The extra follows the one the app writes, because the screens read the sender's name and
        // id from it.
        JSONObject extra = new JSONObject().put("dataType", "txt").put("fromName", "小王").put("fromId", PEER)
                .put("toId", ME).put("fromIcon", "").put("toName", "我");
        MessagesRoutes.send(server, PEER, "PRIVATE", ME,
                new JSONObject().put("type", "text").put("content", text).put("extra", extra.toString()));
    }
}
