package com.almefen.cece_live_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.almefen.cece_live_plugin.live.qldd.QlddLiveClient;
import com.almefen.cece_live_plugin.view.LiveView;
import com.ixnefen.pi_iroom.PIiRoomPeer;
import com.ixnefen.pi_iroom.SimplePeerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.powerinfo.videoview.PIVideoView;
import server.RoomServer;

/**
 * The plug-in as the Flutter side drives it: the viewer enters the host's room through
 * QlddLiveClient, and the engine creates the plug-in's LiveView from its creation params.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Test
    public void viewerEntersRoomAndLiveViewPlaysTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RoomServer server = RoomServer.shared();
        QlddLiveClient client = QlddLiveClient.getInstance();
        client.initSDK(app, "cece", 48, server.port(), 0, "127.0.0.1", 3000, "", 1, true, 0);
        // The host, on its own device, is in the room and pushes.
        PIiRoomPeer host = new PIiRoomPeer(app, "host7", null, true, new SimplePeerCallback());
        host.joinAsParticipator("live-7", "rtmp://127.0.0.1/live/host7", "http://127.0.0.1/live/host7.flv");
        await(() -> server.members("live-7").contains("host7"));

        List<Map<?, ?>> events = new CopyOnWriteArrayList<>();
        client.init(app);
        client.setLiveEventChannel(event -> events.add((Map<?, ?>) event));
        client.viewerEnterRoom("viewer7", "live-7", "host7", "http://127.0.0.1/live/host7.flv", 0);
        await(() -> events.stream().anyMatch(e -> "onUserLinkMike".equals(e.get("method"))
                && "host7".equals(((Map<?, ?>) e.get("extra")).get("uid"))));
        assertEquals(Arrays.asList("host7", "viewer7"), server.members("live-7"));

        // The engine's part: the platform view, made from the creation params Dart passed.
        Map<String, Object> creationParams = Collections.singletonMap("uid", "viewer7");
        LiveView liveView = new LiveView(app, (String) creationParams.get("uid"));
        PIVideoView player = (PIVideoView) ((ViewGroup) liveView.getView()).getChildAt(0);
        await(() -> "http://127.0.0.1/live/host7.flv".equals(player.getVideoPath()));

        client.leaveRoom();
        host.forceShutdown();
        await(() -> server.members("live-7").isEmpty());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
