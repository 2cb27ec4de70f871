package com.valrato.cc.activity.live;

import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** The server stand-in with a host ("u1", live in room "r1") and a viewer "u2" who is logged in. */
public final class LiveServer {
    public static final String HOST = "u1";
    public static final String ME = "u2";
    public static final String ROOM = "r1";
    public final ApiServer server = new ApiServer();

    public LiveServer() throws Exception {
        // start(0) takes a free port. The app must point at it before any screen or login runs.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        user(HOST, "星语老师");
        user(ME, "小明");
        // liveAddress uses baseUrl, so it can only be built after the line above has set it.
        server.table("liveRooms").put(ROOM, new JSONObject().put("id", ROOM).put("roomId", ROOM).put("staffId", HOST)
                .put("staffName", "星语老师").put("staffIcon", "anonymous").put("roomName", "看星盘").put("status", "1")
                .put("num", 0).put("score_u2", 0).put("linkMike", 1).put("lastSessionId", "s1")
                .put("liveAddress", ApiConfig.baseUrl + "/live/" + ROOM).put("service", "1"));
        // Camera and microphone are granted up front so the room screens are not held at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Users start with a balance and ac_xscore of 0. Tests raise the balance where a purchase must
     * succeed.
     */
    private void user(String id, String name) throws Exception {
        server.table("users").put(id, new JSONObject().put("userId", id).put("userName", name)
                .put("iconId", "anonymous").put("ac_xscore", 0).put("balance", 0));
    }

    /** Logs the user in on this device (and its IM client, as the app's start does). */
    public void login(String id) throws Exception {
        // The token is issued by the server for this id, so later requests are accepted as this
        // user.
        PrefsUtil.setvar("userId", id);
        PrefsUtil.setvar("token", server.login(id));
        PrefsUtil.setvar("userName", server.table("users").get(id).getString("userName"));
        PrefsUtil.setvar("iconId", "anonymous");
        RongIMHelper.RongIMClientInit(RuntimeEnvironment.getApplication());
        RongIMHelper.getInstance().loginRong();
        // Login to the IM client is asynchronous. The server registers a cursor for the id once it
        // has connected.
        waitFor(() -> server.table("rongCursors").containsKey(id));
    }

    /** Opens the room list as the app does, taps the room and returns the intent of the room screen it opens. */
    public Intent enterFromList() throws Exception {
        final LiveRoomActivity list = Robolectric.buildActivity(LiveRoomActivity.class).setup().get();
        final RecyclerView rooms = list.findViewById(R.id.rv_live_room);
        waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() > 0);
        // A RecyclerView binds no view holders until it is measured and laid out; without this the
        // lookup below returns null.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1000, 2000);
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Entering goes through the server first, so the room screen starts later than the tap.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }
}
