package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Linking the mic: the balance must cover five minutes first; once the host lets the viewer on, the
 * room shows who is on the mic, and hanging up asks for a review of the link.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLinkTest {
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
    public void linksAndHangsUp() throws Exception {
        final RoomChatActivity room = Robolectric.buildActivity(RoomChatActivity.class, live.enterFromList()).setup().get();
        room.findViewById(R.id.bt_fans_detail).performClick();
        LiveServer.waitFor(() -> room.findViewById(R.id.rl_room_show_notice).getVisibility() == View.VISIBLE);
        assertEquals("立即充值", ((TextView) room.findViewById(R.id.tv_room_show_accept)).getText().toString());
        room.findViewById(R.id.tv_room_show_reject).performClick();

        live.server.table("users").get(LiveServer.ME).put("balance", 10);
        room.findViewById(R.id.bt_fans_detail).performClick();
        LiveServer.waitFor(() -> room.linkState == 1 && room.usingCoupon != null);

        room.onApplyLinkMikeResult(0);   // the host lets the viewer on
        final TextView micName = room.findViewById(R.id.tv_room_mic_name);
        LiveServer.waitFor(() -> "小明连麦中".equals(micName.getText().toString()));
        assertTrue(room.isLinked);

        room.handUpMic("小明", "");
        room.findViewById(R.id.tv_room_mic_reject).performClick();
        assertEquals(0, room.linkState);
        Intent review = shadowOf(room).getNextStartedActivity();
        assertEquals(RoomConnectReplyActivity.class.getName(), review.getComponent().getClassName());
        LiveServer.waitFor(() -> "".equals(micName.getText().toString()));
    }
}
