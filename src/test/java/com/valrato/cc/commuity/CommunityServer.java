/*
 * Sets up the local server for the community tests and logs the app in as me. The constructor
 * starts the server, points ApiConfig.baseUrl at it and writes the login into prefs, so it must
 * run before any activity makes a call. post and comment write rows straight into the server's
 * threads and replies tables. comment also keeps the parent post's replyCount in step.
 */
package com.valrato.cc.commuity;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.util.PrefsUtil;

import org.json.JSONObject;

import server.ApiServer;

/** The server stand-in with two users: "me" (logged in, 5 stars) and another user. */
public final class CommunityServer {
    public static final String ME = "u100";
    public static final String OTHER = "u200";
    public final ApiServer server = new ApiServer();

    public CommunityServer() throws Exception {
        // Port 0 lets the server choose a free port, and the port it returns builds the base URL
        // for the app's calls.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        server.table("users").put(ME, new JSONObject().put("userId", ME).put("userName", "我")
                .put("iconId", "anonymous").put("ac_xscore", 5));
        server.table("users").put(OTHER, new JSONObject().put("userId", OTHER).put("userName", "小李")
                .put("iconId", "anonymous").put("ac_xscore", 0));
        PrefsUtil.setvar("userId", ME);
        PrefsUtil.setvar("token", server.login(ME));
        PrefsUtil.setvar("userName", "我");
        // Matches the server's 5 stars so the local balance and the server agree; a test may lower
        // only the local value.
        PrefsUtil.setlvar("ac_xscore", 5);
    }

    /** A post of the user in the group / of the type gid, as the publish call stores it. */
    public String post(String authorId, String gid, String title, String text) throws Exception {
        // The new id is returned so tests can comment on the post or open it.
        String id = server.newId();
        // Every count starts at 0, and anonymous is stored as the string "1".
        server.table("threads").put(id, new JSONObject().put("id", id).put("gid", gid).put("title", title)
                .put("text", text).put("authorId", authorId).put("serverTime", System.currentTimeMillis())
                .put("replyCount", 0).put("loveCount", 0).put("readCount", 0).put("deleted", 0)
                .put("anonymous", "1").put("imgId", ""));
        return id;
    }

    /** A comment (farpid "") or a reply under comment farpid on the post. */
    public String comment(String tid, String authorId, String text, String farpid, int loves) throws Exception {
        String id = server.newId();
        // seq is fixed at 1, and loveCount is set directly so tests can rank comments by likes
        // without liking them.
        server.table("replies").put(id, new JSONObject().put("id", id).put("tid", tid).put("text", text)
                .put("authorId", authorId).put("serverTime", System.currentTimeMillis()).put("farpid", farpid)
                .put("seq", 1).put("loveCount", loves));
        // tid must name a post that is already stored; replyCount goes up by one for comments and
        // replies alike.
        JSONObject thread = server.table("threads").get(tid);
        thread.put("replyCount", thread.optInt("replyCount") + 1);
        return id;
    }

    /** Taps the button with this text in the dialog shown last. */
    public static void tapDialogButton(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case, so
        // the loop below keeps only an exact match.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (text.equals(((android.widget.TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        // With no exact match the test fails here rather than going on without a click.
        throw new AssertionError("no button " + text);
    }

    public void stop() {
        server.stop();
    }
}
