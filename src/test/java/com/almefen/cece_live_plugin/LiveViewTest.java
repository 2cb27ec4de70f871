/*
 * Drives CeceLivePlugin through LivePluginExample's FlutterHost and args, then checks the outcome
 * instead of printing it. After the host pushes in live-7 and the viewer enters through the
 * channel, the test waits for an onUserLinkMike event naming host7 and checks the server's member
 * list. Only then does it make the platform view, so that view must pick up the playback already
 * under way. The test passes when the view's player points at the host's flv url.
 */
package com.almefen.cece_live_plugin;

import static com.almefen.cece_live_plugin.LivePluginExample.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.Manifest;
import android.app.Application;
import android.view.ViewGroup;

import com.ixnefen.pi_iroom.PIiRoomPeer;
import com.ixnefen.pi_iroom.SimplePeerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformView;
import net.powerinfo.videoview.PIVideoView;
import server.RoomServer;

/**
 * The plug-in as the Flutter side drives it: through its channels the viewer enters the host's
 * room, and the view the plug-in's factory made from its creation params plays the host.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Test
    public void viewerEntersRoomAndLiveViewPlaysTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RoomServer server = RoomServer.shared();
        LivePluginExample.FlutterHost flutter = new LivePluginExample.FlutterHost(app);
        new CeceLivePlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, flutter, flutter));
        List<Map<?, ?>> events = new CopyOnWriteArrayList<>();
        // Every event is cast to a Map; an event of any other type would throw inside the sink.
        flutter.listen(CeceLivePlugin.EVENTS, event -> events.add((Map<?, ?>) event));
        flutter.invoke(CeceLivePlugin.CHANNEL, "initSDK", args("alliId", "cece", "type", 48, "logStyle", server.port(),
                "recommendServerId", 0, "httpServerUrl", "127.0.0.1", "dns_query_interval_ms", 3000,
                "alliHttpServerDomains", "", "domainNameSwitch", 1, "enablePunch", true, "recommendSocPtlType", 0));
        // The host, on its own device, is in the room and pushes.
        PIiRoomPeer host = new PIiRoomPeer(app, "host7", null, true, new SimplePeerCallback());
        host.joinAsParticipator("live-7", "rtmp://127.0.0.1/live/host7", "http://127.0.0.1/live/host7.flv");
        waitFor(() -> server.members("live-7").contains("host7"));
        flutter.invoke(CeceLivePlugin.CHANNEL, "init", null);
        flutter.invoke(CeceLivePlugin.CHANNEL, "viewerEnterRoom", args("uid", "viewer7", "roomId", "live-7",
                "creatorUid", "host7", "cdnPlayUrl", "http://127.0.0.1/live/host7.flv", "mode", 0));
        // Waits for the specific event: method onUserLinkMike with an extra map whose uid is
        // host7.
        waitFor(() -> events.stream().anyMatch(e -> "onUserLinkMike".equals(e.get("method"))
                && "host7".equals(((Map<?, ?>) e.get("extra")).get("uid"))));
        // Expects the host first and then the viewer, exactly these two.
        assertEquals(Arrays.asList("host7", "viewer7"), server.members("live-7"));

        // The engine's part: the platform view, made from the creation params Dart passed.
        PlatformView liveView = flutter.createView(CeceLivePlugin.VIEW_TYPE, args("uid", "viewer7"));
        // Expects the player to be the first child of the view's root group; any other layout
        // fails this cast.
        PIVideoView player = (PIVideoView) ((ViewGroup) liveView.getView()).getChildAt(0);
        // Polled rather than checked once, so the path may be set after the view is made.
        waitFor(() -> "http://127.0.0.1/live/host7.flv".equals(player.getVideoPath()));

        flutter.invoke(CeceLivePlugin.CHANNEL, "leaveRoom", null);
        host.forceShutdown();
        // Waits until the server lists nobody in live-7.
        waitFor(() -> server.members("live-7").isEmpty());
    }
}
