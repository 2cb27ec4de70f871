/*
 * Initializes PIiRoom directly, with the values the plug-in tests pass to initSDK in the same
 * order, and then runs two peers against the room server. Pusher a9 joins room-9, and once the
 * server lists it, viewer b9 joins with a callback that records three kinds of callback in order.
 * The test checks that the viewer plays a9 and then, after a9 shuts down and the server lists only
 * b9, that the viewer is told a9 left.
 */
package com.ixnefen.pi_iroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.RoomServer;

/** A peer plays the pushers the room server lists for its room, and drops one that has left. */
@RunWith(RobolectricTestRunner.class)
public class PIiRoomPeerTest {

    @Test
    public void viewerPlaysThePusherUntilItLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RoomServer server = RoomServer.shared();
        PIiRoom.initialize(app, "cece", 48, server.port(), 0, "127.0.0.1", 3000, "", 1, true, 0);
        PIiRoomPeer pusher = new PIiRoomPeer(app, "a9", null, true, new SimplePeerCallback());
        pusher.joinAsParticipator("room-9", "rtmp://127.0.0.1/live/a9", "http://127.0.0.1/live/a9.flv");
        waitFor(() -> server.members("room-9").equals(Collections.singletonList("a9")));

        // Only the three overridden callbacks add entries, so the final assertion also rules out
        // repeats of them.
        List<String> seen = new CopyOnWriteArrayList<>();
        PIiRoomPeer viewer = new PIiRoomPeer(app, "b9", null, false, new SimplePeerCallback() {
            @Override
            public void onJoinediRoom2(String roomId) {
                seen.add("joined " + roomId);
            }

            @Override
            public void onPeerVeJoined(String rid, String uid, String veName) {
                seen.add("plays " + uid);
            }

            @Override
            public void onPeerLeft2(String roomId, String uid) {
                seen.add("left " + uid);
            }
        });
        viewer.joinAsViewer("room-9", 5, "a9", "http://127.0.0.1/live/a9.flv");
        waitFor(() -> seen.contains("plays a9"));
        // Both peers are listed, pusher first.
        assertEquals(Arrays.asList("a9", "b9"), server.members("room-9"));

        pusher.forceShutdown();
        // Waits until the server itself no longer lists a9.
        waitFor(() -> server.members("room-9").equals(Collections.singletonList("b9")));
        // The viewer calls changeToViewer with the same arguments as its join, and the test then
        // waits for onPeerLeft2 for a9.
        viewer.changeToViewer("room-9", 5, "a9", "http://127.0.0.1/live/a9.flv");
        waitFor(() -> seen.contains("left a9"));
        // The exact list also fixes the order: joined, then plays, then left.
        assertEquals(Arrays.asList("joined room-9", "plays a9", "left a9"), seen);
        // The viewer is shut down without waiting for the server to drop it.
        viewer.forceShutdown();
    }
}
