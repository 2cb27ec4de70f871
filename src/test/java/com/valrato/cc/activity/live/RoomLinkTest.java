package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.cece_live_plugin.live.qldd.QlddLiveClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc5.R;

import net.powerinfo.videoview.PIVideoView;

import org.anyrtc.rtmpc_hybrid.RTMPCHosterKit;
import org.anyrtc.rtmpc_hybrid.RTMPCHosterVideoOption;
import org.anyrtc.rtmpc_hybrid.RTMPCVideoHosterEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.RoomServer;

/**
 * Linking the mic, in a room of each service: the balance must cover five minutes first; the host
 * (on its own device, played here by the test) refuses a first request and lets the viewer on at
 * the next, the room shows who is on the mic next to the host's window, and hanging up asks for a
 * review of the link.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLinkTest {
    private LiveServer live;
    /** What the host sees. */
    private final List<String> host = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        live = new LiveServer();
        live.login(LiveServer.ME);
    }

    @After
    public void tearDown() {
        live.server.stop();
    }

    /** anyRTC room (service 1): the host's kit gets the request and accepts it. */
    @Test
    public void linksAndHangsUpOnAnyRtc() throws Exception {
        // isVideo 1 makes this a video room.
        live.server.table("liveRooms").get(LiveServer.ROOM).put("isVideo", 1);
        // The host's kit, on its own device: each callback as "name firstArgument".
        RTMPCVideoHosterEvent hostEvents = (RTMPCVideoHosterEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RTMPCVideoHosterEvent.class}, (proxy, method, args) -> host.add(method.getName() + " " + (args == null ? "" : args[0])));
        RTMPCHosterKit hostKit = new RTMPCHosterKit(hostEvents, new RTMPCHosterVideoOption());
        // The host opens its line on the room as HOST before the viewer enters, so its requests go
        // to this kit.
        hostKit.createRTCLine(LiveServer.ROOM, LiveServer.HOST, "{}", "");
        ActivityController<RoomChatActivity> controller = Robolectric.buildActivity(RoomChatActivity.class, live.enterFromList()).setup();
        final RoomChatActivity room = controller.get();
        // One child: the host's window.
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.rl_show_video)).getChildCount());
        // With the balance at 0, the tap only offers a recharge. Rejecting it closes the notice
        // without a request.
        room.findViewById(R.id.bt_fans_detail).performClick();
        waitFor(() -> room.findViewById(R.id.rl_room_show_notice).getVisibility() == View.VISIBLE);
        assertEquals("立即充值", ((TextView) room.findViewById(R.id.tv_room_show_accept)).getText().toString());
        room.findViewById(R.id.tv_room_show_reject).performClick();

        // A balance of 10 passes the five-minute check, so the next tap sends a request to the
        // host.
        live.server.table("users").get(LiveServer.ME).put("balance", 10);
        room.findViewById(R.id.bt_fans_detail).performClick();
        waitFor(() -> host.contains("onRTCApplyToLine " + LiveServer.ME));
        hostKit.rejectRTCLine(LiveServer.ME);
        refused(room);

        // Cleared so the wait below matches the second request, not the first one.
        host.clear();
        room.findViewById(R.id.bt_fans_detail).performClick();
        waitFor(() -> host.contains("onRTCApplyToLine " + LiveServer.ME));
        hostKit.acceptRTCLine(LiveServer.ME);
        final TextView micName = room.findViewById(R.id.tv_room_mic_name);
        waitFor(() -> "小明连麦中".equals(micName.getText().toString()));
        // The linked flag must be set along with the name shown.
        assertTrue(room.isLinked);
        // The linked viewer still has the host's window (the stream it plays).
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.rl_show_video)).getChildCount());

        hangUp(room);
        waitFor(() -> host.contains("onRTCCloseAudioLine " + LiveServer.ME));
        // The room is destroyed before the host kit is cleared.
        controller.destroy();
        hostKit.clear();
    }

    /**
     * Room SDK room (service 3): the host app comes in after the viewer, who then sees the host's
     * window; the host gets the request over the room server's signalling and accepts it; the linked
     * viewer plays the host's window, and the host gets the guest's window until the guest hangs up.
     */
    @Test
    public void linksAndHangsUpOnTheRoomSdk() throws Exception {
        RoomServer rooms = RoomServer.shared();
        // Host and port only, with no scheme.
        ApiConfig.roomServer = "127.0.0.1:" + rooms.port();
        // Service "3" selects the room SDK. The room's address is kept to check what the window
        // plays.
        String address = live.server.table("liveRooms").get(LiveServer.ROOM).put("service", "3").getString("liveAddress");
        ActivityController<RoomChatActivity> controller = Robolectric.buildActivity(RoomChatActivity.class, live.enterFromList()).setup();
        final RoomChatActivity room = controller.get();
        // The viewer's signalling must be up before the host enters, so the host arrives second.
        waitFor(() -> rooms.signalling(LiveServer.ME));
        final ViewGroup video = room.findViewById(R.id.rl_show_video);

        // The host app, on its own device (the SDK is started in this process already).
        Constructor<QlddLiveClient> constructor = QlddLiveClient.class.getDeclaredConstructor();
        // The client's constructor is not public, so it is opened by reflection.
        constructor.setAccessible(true);
        QlddLiveClient hostApp = constructor.newInstance();
        hostApp.init(RuntimeEnvironment.getApplication());
        // Each event is recorded as "method extra", which the waits below match on.
        hostApp.setLiveEventChannel(event -> host.add(((Map<?, ?>) event).get("method") + " " + ((Map<?, ?>) event).get("extra")));
        String push = "rtmp://127.0.0.1/live/" + LiveServer.HOST;
        hostApp.HosterEnterRoom(LiveServer.HOST, LiveServer.ROOM, push, address, 0);
        // Once the host is in, the viewer's window plays the room's address.
        waitFor(() -> rooms.signalling(LiveServer.HOST) && address.equals(playing(video)));

        live.server.table("users").get(LiveServer.ME).put("balance", 10);
        room.findViewById(R.id.bt_fans_detail).performClick();
        // The request arrives as send_apply_link_mike, with the viewer's userId in its extra.
        waitFor(() -> host.stream().anyMatch(e -> e.startsWith("send_apply_link_mike") && e.contains("userId=" + LiveServer.ME)));
        hostApp.hosterRefuseLinkMike(LiveServer.ME, LiveServer.HOST);
        refused(room);

        host.clear();
        room.findViewById(R.id.bt_fans_detail).performClick();
        waitFor(() -> host.stream().anyMatch(e -> e.startsWith("send_apply_link_mike") && e.contains("userId=" + LiveServer.ME)));
        hostApp.hosterAcceptLinkMike(LiveServer.ME, LiveServer.HOST);
        final TextView micName = room.findViewById(R.id.tv_room_mic_name);
        // Once linked, the viewer's window switches from the room address to the host's push
        // address.
        waitFor(() -> "小明连麦中".equals(micName.getText().toString()) && push.equals(playing(video)));
        assertTrue(room.isLinked);
        waitFor(() -> host.contains("onUserLinkMike {uid=" + LiveServer.ME + "}"));

        hangUp(room);
        waitFor(() -> host.stream().anyMatch(e -> e.startsWith("onUserLeaveMike") && e.contains("uid=" + LiveServer.ME)));
        // Back to watching the host at the room's address.
        waitFor(() -> address.equals(playing(video)));
        controller.destroy();
        hostApp.leaveRoom();
        // Waits until the shared RoomServer's room is empty, so no member is left over for the
        // next test.
        waitFor(() -> rooms.members(LiveServer.ROOM).isEmpty());
    }

    /** What the player in the room's video window plays, null while there is none. */
    private static String playing(ViewGroup video) {
        // Null unless there is exactly one window holding exactly one player.
        ViewGroup window = video.getChildCount() == 1 ? (ViewGroup) video.getChildAt(0) : null;
        return window == null || window.getChildCount() != 1 ? null : ((PIVideoView) window.getChildAt(0)).getVideoPath();
    }

    /** The host said no: the viewer is told so and stays off the mic. */
    private static void refused(RoomChatActivity room) throws Exception {
        waitFor(() -> "主播拒绝了您的连麦请求".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(room.isLinked);
        // After a refusal the mic name stays empty.
        assertEquals("", ((TextView) room.findViewById(R.id.tv_room_mic_name)).getText().toString());
    }

    private static void hangUp(RoomChatActivity room) throws Exception {
        // The avatar tap comes first, then the hang-up control.
        room.findViewById(R.id.iv_userImage).performClick();
        room.findViewById(R.id.tv_room_mic_reject).performClick();
        // The link state is 0 right after the tap, before anything asynchronous completes.
        assertEquals(0, room.linkState);
        Intent review = shadowOf(room).getNextStartedActivity();
        assertEquals(RoomConnectReplyActivity.class.getName(), review.getComponent().getClassName());
        final TextView micName = room.findViewById(R.id.tv_room_mic_name);
        // The mic name clears asynchronously, so it is polled for.
        waitFor(() -> "".equals(micName.getText().toString()));
    }
}
