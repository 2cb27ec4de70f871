/*
 * Runs CeceLivePlugin against FlutterHost, which plays the Flutter side by keeping the plug-in's
 * channel handlers, event sinks and view factories in maps. The order of steps matters: the
 * plug-in is attached first so that its handlers exist, the events listener is set before any
 * call, and the host peer must be listed in room1 before the viewer enters. waitFor, from
 * testing.MainLoop, polls a condition until it holds. Cleanup leaves the room empty on the shared
 * server.
 */
package com.almefen.cece_live_plugin;

import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.ixnefen.pi_iroom.PIiRoomPeer;
import com.ixnefen.pi_iroom.SimplePeerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import server.RoomServer;

/**
 * The Flutter host's part for the live plug-in, as an example: it loads CeceLivePlugin, makes the
 * live view, calls initSDK and enters, as a viewer, a room of the room server stand-in where the
 * host pushes, and prints the plug-in's events. Run:
 * mvn -B test -Dtest=LivePluginExample -DredirectOutput=false
 */
@RunWith(RobolectricTestRunner.class)
public class LivePluginExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so that code checking the permission under Robolectric sees it as
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RoomServer server = RoomServer.shared();
        FlutterHost flutter = new FlutterHost(app);
        // flutter serves as both the messenger and the view registry, so the plug-in's handler and
        // factory registrations land in FlutterHost's maps; listen, createView and invoke look
        // them up there.
        new CeceLivePlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, flutter, flutter));
        // A copy-on-write list lets events be added and read from different threads while waitFor
        // polls.
        List<Object> events = new CopyOnWriteArrayList<>();
        flutter.listen(CeceLivePlugin.EVENTS, event -> {
            System.out.println("event: " + event);
            events.add(event);
        });

        // The view is made before entering the room, with only the viewer's uid as creation
        // params.
        PlatformView view = flutter.createView(CeceLivePlugin.VIEW_TYPE, args("uid", "viewer1"));
        System.out.println("live view: " + view.getView());
        // The room server's port is passed as logStyle; the argument names and values match those
        // the other tests use.
        System.out.println("initSDK: " + flutter.invoke(CeceLivePlugin.CHANNEL, "initSDK", args("alliId", "cece",
                "type", 48, "logStyle", server.port(), "recommendServerId", 0, "httpServerUrl", "127.0.0.1",
                "dns_query_interval_ms", 3000, "alliHttpServerDomains", "", "domainNameSwitch", 1, "enablePunch", true,
                "recommendSocPtlType", 0)));
        // The room's host, on its own device, pushes.
        PIiRoomPeer host = new PIiRoomPeer(app, "host1", null, true, new SimplePeerCallback());
        host.joinAsParticipator("room1", "rtmp://127.0.0.1/live/host1", "http://127.0.0.1/live/host1.flv");
        // Waits until the server lists the host before the viewer enters, so the room already has
        // someone pushing.
        waitFor(() -> server.members("room1").contains("host1"));
        flutter.invoke(CeceLivePlugin.CHANNEL, "init", null);
        flutter.invoke(CeceLivePlugin.CHANNEL, "viewerEnterRoom", args("uid", "viewer1", "roomId", "room1",
                "creatorUid", "host1", "cdnPlayUrl", "http://127.0.0.1/live/host1.flv", "mode", 0));
        // Any first event ends the wait; its content is only printed.
        waitFor(() -> !events.isEmpty());
        System.out.println("in room1: " + server.members("room1") + ", live view: " + view.getView());
        flutter.invoke(CeceLivePlugin.CHANNEL, "leaveRoom", null);
        host.forceShutdown();
        // Waits until both peers are gone from room1 on the server.
        waitFor(() -> server.members("room1").isEmpty());
    }

    /**
     * Builds a map from alternating keys and values: args("uid", "viewer1") gives {uid=viewer1}.
     * An odd count throws at keysAndValues[i + 1], a non-String key throws ClassCastException, and
     * a repeated key keeps its last value.
     */
    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The Flutter side: calls on the plug-in's channels, listens to its events and makes its views. */
    static final class FlutterHost implements BinaryMessenger, PlatformViewRegistry {
        private final Context context;
        /**
         * Channel handlers by channel name, filled by the plug-in's setMessageHandler calls.
         */
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        private final Map<String, EventChannel.EventSink> listeners = new HashMap<>();
        private final Map<String, PlatformViewFactory> factories = new HashMap<>();
        /**
         * Counts the views made; it supplies each new view's id, 0 for the first.
         */
        private int views;

        FlutterHost(Context context) {
            this.context = context;
        }

        @Override
        public void send(String channel, Object message) {
            // Events reach the sink set by listen for that channel; sending on a channel nobody
            // listens to throws NullPointerException.
            listeners.get(channel).success(message);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            handlers.put(channel, handler);
        }

        @Override
        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            // Returns true only for the first factory of a view type; a second one replaces it and
            // returns false.
            return factories.put(viewTypeId, factory) == null;
        }

        /** invokeMethod: the call's result; an error or a method not implemented throws. */
        Object invoke(String channel, String method, Object arguments) {
            // The reply is captured in an array, so only a handler that replies before onMessage
            // returns is seen; otherwise reply[0] stays null and the call fails.
            final Object[] reply = new Object[1];
            handlers.get(channel).onMessage(new MethodCall(method, arguments), r -> reply[0] = r);
            // A success arrives as a one-element list holding the result; a null reply or a list
            // of any other size throws.
            List<?> envelope = (List<?>) reply[0];
            if (envelope == null || envelope.size() != 1) {
                throw new IllegalStateException(method + " failed: " + envelope);
            }
            return envelope.get(0);
        }

        void listen(String channel, EventChannel.EventSink sink) {
            listeners.put(channel, sink);
            // The "listen" call goes through invoke like any other method, so the plug-in's stream
            // starts and its events go to the sink registered above.
            invoke(channel, "listen", null);
        }

        PlatformView createView(String viewType, Object creationParams) {
            // views++ gives the first view id 0, the next 1, and so on.
            return factories.get(viewType).create(context, views++, creationParams);
        }
    }
}
