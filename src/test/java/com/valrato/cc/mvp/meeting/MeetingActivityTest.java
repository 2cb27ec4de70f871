/*
 * Drives the answer meeting screens against a LiveServer made for each test and logged in as HOST,
 * following started Intents into WatchMeetingActivity. The viewer test switches this device from
 * HOST to ME. It then plays the host by posting chat-room messages to "meeting1" through hostSays,
 * whose extra carries the question and a messageSendType, and advances the main looper's clock to
 * run the countdown. The invite test reads the poster file the activity writes into a cache
 * directory. The earnings test seeds a master host's player row with money before the screen
 * opens.
 */
package com.valrato.cc.mvp.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.activity.live.LiveServer;
import com.valrato.cc.utils.AccountManager;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import server.MessagesRoutes;
import testing.LatestDialog;

/** The answer meeting: a host goes live and the live screen opens on the meeting's room; a viewer answers; the invitation poster. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {
    /**
     * Made in setUp for each test; tearDown stops its server.
     */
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
        // Opening the screen puts the user among the server's meeting players, and the speaker
        // button is clicked only after that.
        waitFor(() -> live.server.table("liveMeetingPlayers").containsKey(LiveServer.HOST));
        meeting.findViewById(R.id.iv_meeting_speaker).performClick();
        waitFor(() -> shadowOf(meeting).peekNextStartedActivity() != null);

        // The Intent is taken rather than peeked, so it can be checked and then used to build the
        // live screen.
        Intent watch = shadowOf(meeting).getNextStartedActivity();
        assertEquals(WatchMeetingActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("meeting1", watch.getStringExtra("roomId"));
        assertEquals(LiveServer.HOST, live.server.table("liveMeetings").get("current").getString("staffId"));
        // cardNumber is "R" plus the host's id, the same shape as the player code seeded in
        // hostTurnsEarningsIntoContribution.
        assertEquals("R" + LiveServer.HOST, watch.getStringExtra("cardNumber"));
        // Setting the live screen up with this Intent must not throw.
        Robolectric.buildActivity(WatchMeetingActivity.class, watch).setup();
    }

    /** A viewer joins the live meeting, picks the right answer of the host's first question and is shown right. */
    @Test
    public void viewerAnswersRight() throws Exception {
        // The host starts the meeting first, so the viewer finds it live.
        final MeetingActivity host = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        waitFor(() -> live.server.table("liveMeetingPlayers").containsKey(LiveServer.HOST));
        host.findViewById(R.id.iv_meeting_speaker).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        shadowOf(host).getNextStartedActivity(); // the host's live screen
        AccountManager.getInstance().resetAccount(host); // the viewer uses this device next
        shadowOf(host).getNextStartedActivity(); // the login screen
        // From here on, requests run as ME on the same server.
        live.login(LiveServer.ME);
        final MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        final TextView hostName = meeting.findViewById(R.id.tv_meeting_name);
        // The host's name shows once the meeting data has loaded, and waiting for it means the
        // screen has that data before tv_meeting_watch is clicked.
        waitFor(() -> "星语老师".contentEquals(hostName.getText()));
        meeting.findViewById(R.id.tv_meeting_watch).performClick();
        waitFor(() -> shadowOf(meeting).peekNextStartedActivity() != null);
        final WatchMeetingActivity viewer = Robolectric.buildActivity(WatchMeetingActivity.class,
                shadowOf(meeting).getNextStartedActivity()).setup().get();
        // Host messages go out only after the server lists ME in the "meeting1" chat room.
        waitFor(() -> live.server.table("rongChatRooms").get("meeting1").toString().contains(LiveServer.ME));

        // the host shows question 1 ("白羊座的守护星是？", 火星 first) in the room
        JSONObject question = live.server.table("liveMeetings").get("current").getJSONArray("questions").getJSONObject(0);
        // The question is copied through its JSON text, so adding messageSendType leaves the
        // server's stored question unchanged; the answer message below copies it again.
        hostSays(new JSONObject(question.toString()).put("messageSendType", "MessageSendType_ShowProblem"));
        final TextView topic = viewer.findViewById(R.id.tv_watching_topic);
        waitFor(() -> "白羊座的守护星是？".contentEquals(topic.getText()));
        // The first answer row is 火星, the right option of this question.
        viewer.findViewById(R.id.rl_watching_answer1).performClick();
        // checkStatus is read by reflection, so renaming that private field breaks this wait.
        waitFor(() -> (int) ReflectionHelpers.getField(viewer, "checkStatus") == 1); // the check's reply (right) is in

        // the question's time (time2 + 3 s) runs out, then the host shows the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        // Once the question's time is used up, the countdown label reads 距离公布答案 until the host
        // shows the answer.
        assertEquals("距离公布答案", ((TextView) viewer.findViewById(R.id.tv_watching_countdown)).getText().toString());
        // ShowAnswer with the same question lets the viewer compare its pick against the answer.
        hostSays(new JSONObject(question.toString()).put("messageSendType", "MessageSendType_ShowAnswer"));
        final TextView result = viewer.findViewById(R.id.tv_watching_result);
        waitFor(() -> "正确".contentEquals(result.getText()));
        // optBoolean gives false when "out" is absent, so a player the server never marked out
        // passes.
        assertFalse(live.server.table("liveMeetingPlayers").get(LiveServer.ME).optBoolean("out"));
    }

    /** The invitation: the poster the server makes from the host's name and the revive code is shared. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteSharesThePoster() throws Exception {
        final MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        final TextView earnings = meeting.findViewById(R.id.tv_meeting_earn);
        // "¥ 0" shows the screen has loaded its player data before the invite is tapped.
        waitFor(() -> "¥ 0".contentEquals(earnings.getText()));
        meeting.findViewById(R.id.tv_meeting_invite).performClick();
        waitFor(() -> LatestDialog.button("微信") != null);
        // The poster is looked for as MeetingShare.jpg in the external cache directory when there
        // is one, otherwise in the internal cache directory.
        byte[] saved = Files.readAllBytes(new File(meeting.getExternalCacheDir() != null
                ? meeting.getExternalCacheDir() : meeting.getCacheDir(), "MeetingShare.jpg").toPath());
        Bitmap poster = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // The decoded poster must be 360×200 pixels.
        assertEquals(360, poster.getWidth());
        assertEquals(200, poster.getHeight());
    }

    /** A host's earnings: the earn button offers to turn them into contribution, which moves them to the balance. */
    @Test
    public void hostTurnsEarningsIntoContribution() throws Exception {
        // isMaster 1 makes the host one who is offered 转为贡献值.
        live.server.table("users").get(LiveServer.HOST).put("isMaster", 1);
        // The player row is seeded before the screen opens, so the earnings read ¥ 100.
        live.server.table("liveMeetingPlayers").put(LiveServer.HOST, new JSONObject().put("userId", LiveServer.HOST)
                .put("code", "R" + LiveServer.HOST).put("revive", 0).put("money", 100));
        final MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        final TextView earnings = meeting.findViewById(R.id.tv_meeting_earn);
        waitFor(() -> "¥ 100".contentEquals(earnings.getText()));
        earnings.performClick();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the label, ignoring case, so the loop
        // keeps only a view whose text is exactly 转为贡献值, the last one if there are several.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, "转为贡献值", View.FIND_VIEWS_WITH_TEXT);
        View convert = null;
        for (View view : found) {
            if ("转为贡献值".contentEquals(((TextView) view).getText())) {
                convert = view;
            }
        }
        assertNotNull("the host is offered 转为贡献值", convert);
        convert.performClick();
        // The earnings drop to ¥ 0 once the server has moved them.
        waitFor(() -> "¥ 0".contentEquals(earnings.getText()));
        // All 100 went into the balance, and the 0 delta demands an exact match.
        assertEquals(100, live.server.table("users").get(LiveServer.HOST).getDouble("balance"), 0);
    }

    /**
     * Posts as HOST into chat room meeting1 a text message with empty content; the meeting command
     * travels in extra as a JSON string.
     */
    private void hostSays(JSONObject extra) throws Exception {
        MessagesRoutes.send(live.server, LiveServer.HOST, "CHATROOM", "meeting1",
                new JSONObject().put("type", "text").put("content", "").put("extra", extra.toString()));
    }
}
