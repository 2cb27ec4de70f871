/*
 * Tests that the room creation screen creates, reloads and unlocks a host's live room by way of
 * the server that LiveServer runs. Each test builds RoomCreateActivity with Robolectric, clicks
 * its buttons and uses waitFor to poll until the server calls have finished. It then checks the
 * rows in the liveRooms table, the intent the screen started and the toasts it showed. setUp
 * clears the room table, logs in as LiveServer.HOST and sets a preference before any screen is
 * built; tearDown stops the server.
 */
package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.LiveRoutes;

/** A host opens a room: it is created on the server, listed, and the host's room screen opens on it. */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateActivityTest {
    private LiveServer live;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer();
        // Clearing the table means the host starts with no room; a test that needs one puts in its
        // own row after this.
        live.server.table("liveRooms").clear();
        live.login(LiveServer.HOST);
        // This is set before any activity is built, because the screen reads its preferences when
        // it starts.
        PrefsUtil.setBoolean("neverShowLiveTip", true);
    }

    @After
    public void tearDown() {
        live.server.stop();
    }

    @Test
    public void createsARoom() throws Exception {
        final RoomCreateActivity create = Robolectric.buildActivity(RoomCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_room_create_name)).setText("今晚聊聊水逆");
        create.findViewById(R.id.bt_start_live).performClick();
        // Starting the room screen waits on a server round trip, so the test polls for it instead
        // of reading the intent right away.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);

        Intent room = shadowOf(create).getNextStartedActivity();
        assertEquals(RoomChatActivity.class.getName(), room.getComponent().getClassName());
        // The roomId extra is the key of the new server row, and the liveAddress stored on that
        // row is handed on as the "data" extra.
        JSONObject row = live.server.table("liveRooms").get(room.getStringExtra("roomId"));
        assertEquals("今晚聊聊水逆", row.getString("roomName"));
        assertEquals(LiveServer.HOST, row.getString("staffId"));
        assertEquals(row.getString("liveAddress"), room.getStringExtra("data"));
        // Creating the room also leaves the host's id in the static PrefsUtil.staffId.
        assertEquals(LiveServer.HOST, PrefsUtil.staffId);
    }

    /** A host whose room has a name tries again after a failed start: the locked title stays and the room opens. */
    @Test
    public void startsAgainAfterAFailedCreate() throws Exception {
        // This row gives the host an existing named room with status "0", which the screen loads
        // and shows in a locked title field.
        live.server.table("liveRooms").put("r9", new JSONObject().put("id", "r9").put("roomId", "r9")
                .put("staffId", LiveServer.HOST).put("roomName", "看星盘").put("status", "0"));
        // The route is replaced with one that always throws, so the first start fails and the
        // screen shows the server's message as a toast.
        live.server.route("createVideoRoom", true, (p, s) -> {
            throw ApiServer.ApiError.fail("网络不稳定");
        });
        final RoomCreateActivity create = Robolectric.buildActivity(RoomCreateActivity.class).setup().get();
        final EditText title = create.findViewById(R.id.et_room_create_name);
        waitFor(() -> "看星盘".contentEquals(title.getText()));
        assertFalse(title.isEnabled());
        create.findViewById(R.id.bt_start_live).performClick();
        waitFor(() -> "网络不稳定".equals(ShadowToast.getTextOfLatestToast()));

        // Registering LiveRoutes again puts back the normal handler, so a second click on the same
        // screen succeeds and the room keeps its seeded name.
        LiveRoutes.register(live.server);
        create.findViewById(R.id.bt_start_live).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent room = shadowOf(create).getNextStartedActivity();
        assertEquals(RoomChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("看星盘", live.server.table("liveRooms").get("r9").getString("roomName"));
    }

    /** A host with no room meets the server's two requirements, then confirms the rules: the identification finds nothing undone. */
    @Test
    public void identificationCountsTheConfirmedRules() throws Exception {
        ActivityController<RoomCreateActivity> controller = Robolectric.buildActivity(RoomCreateActivity.class).setup();
        final RoomCreateActivity create = controller.get();
        final ImageView other = create.findViewById(R.id.iv_room_item2);
        // The drawable appears only once the server's requirement checks have loaded, so the first
        // click is made against loaded state.
        waitFor(() -> other.getDrawable() != null);
        create.findViewById(R.id.bt_room_identification).performClick();
        assertEquals("你还未全部搞定哦", ShadowToast.getTextOfLatestToast());

        // The reset makes the null check below prove that the second click showed no toast, rather
        // than reading the first one again.
        ShadowToast.reset();
        PrefsUtil.setBoolean("roomRule", true); // what the rules screen stores on confirm
        // Pausing and resuming makes the screen read the stored rule flag again, which is what
        // turns the rules step to done.
        controller.pause().resume();
        create.findViewById(R.id.bt_room_identification).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
