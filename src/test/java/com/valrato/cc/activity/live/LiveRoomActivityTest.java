package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valrato.cc.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room list: open rooms come from the server, and tapping one enters it on the server and opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {
    private LiveServer live;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer();
        live.login(LiveServer.ME);
    }

    @After
    public void tearDown() {
        live.server.stop();
    }

    @Test
    public void listsRoomsAndEntersOne() throws Exception {
        Intent room = live.enterFromList();
        assertEquals(RoomChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(LiveServer.ROOM, room.getStringExtra("roomId"));
        // The address comes from the room row, which was built on the server's base URL.
        assertEquals(live.server.baseUrl() + "/live/" + LiveServer.ROOM, room.getStringExtra("liveAddress"));
        // Entering a room sets PrefsUtil.userId to the room's host.
        assertEquals(LiveServer.HOST, PrefsUtil.userId);
        // The room's viewer count goes from 0 to 1 when the room is entered.
        assertEquals(1, live.server.table("liveRooms").get(LiveServer.ROOM).getInt("num"));
    }
}
