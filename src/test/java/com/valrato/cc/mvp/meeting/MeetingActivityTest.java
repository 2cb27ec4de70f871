package com.valrato.cc.mvp.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrato.cc.activity.live.LiveServer;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The answer meeting: a host goes live from the meeting page and the live screen opens on the meeting's room. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {
    private LiveServer live;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer();
        live.login(LiveServer.HOST);
    }

    @After
    public void tearDown() {
        live.server.stop();
    }

    @Test
    public void hostStartsTheMeeting() throws Exception {
        final MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        LiveServer.waitFor(() -> live.server.table("liveMeetingPlayers").containsKey(LiveServer.HOST));
        meeting.findViewById(R.id.iv_meeting_speaker).performClick();
        LiveServer.waitFor(() -> shadowOf(meeting).peekNextStartedActivity() != null);

        Intent watch = shadowOf(meeting).getNextStartedActivity();
        assertEquals(WatchMeetingActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("meeting1", watch.getStringExtra("roomId"));
        assertEquals(LiveServer.HOST, live.server.table("liveMeetings").get("current").getString("staffId"));
        assertEquals("R" + LiveServer.HOST, watch.getStringExtra("cardNumber"));
        Robolectric.buildActivity(WatchMeetingActivity.class, watch).setup();
    }
}
