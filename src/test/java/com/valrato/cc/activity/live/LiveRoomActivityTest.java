/*
 * Tests the live room list against a local LiveServer, logged in as ME before each test.
 * enterFromList() returns the intent that a tap on the listed room started. The test checks that
 * intent's room id and stream address, the user id now held in PrefsUtil, and that the room's
 * entry count on the server is 1. A second test swaps in a full-screen LiveListFragment and waits
 * for rooms.
 */
package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.valrato.cc.live.LiveListFragment;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The room list: open rooms come from the server, and tapping one enters it on the server and opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {
    /**
     * Fresh per test and logged in before any screen opens.
     */
    private LiveServer live;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer();
        live.login(LiveServer.ME);
    }

    @After
    public void tearDown() {
        // Stops the HTTP server this test started.
        live.server.stop();
    }

    @Test
    public void listsRoomsAndEntersOne() throws Exception {
        Intent room = live.enterFromList();
        assertEquals(RoomChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(LiveServer.ROOM, room.getStringExtra("roomId"));
        // The stream address is the server's base URL, then "/live/", then the room id.
        assertEquals(live.server.baseUrl() + "/live/" + LiveServer.ROOM, room.getStringExtra("liveAddress"));
        assertEquals(LiveServer.HOST, PrefsUtil.userId);
        // Entering counts one person into the room on the server.
        assertEquals(1, live.server.table("liveRooms").get(LiveServer.ROOM).getInt("num"));
    }

    /** The list made full screen below a status bar of 60 px still opens and lists the open rooms. */
    @Test
    public void listsRoomsFullScreen() throws Exception {
        LiveRoomActivity activity = Robolectric.buildActivity(LiveRoomActivity.class).setup().get();
        LiveListFragment list = LiveListFragment.getInstance(0, true);
        Bundle arguments = new Bundle();
        arguments.putBoolean("isFullScreen", true);
        arguments.putInt("margin", 60);
        list.setArguments(arguments);
        // commitNow runs the transaction at once, so the fragment's view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, list).commitNow();
        final RecyclerView rooms = list.getView().findViewById(R.id.rv_live_room);
        // Passes once the full-screen list has loaded at least one room.
        waitFor(() -> rooms.getAdapter().getItemCount() > 0);
    }
}
