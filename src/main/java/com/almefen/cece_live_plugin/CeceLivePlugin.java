/*
 * Connects a Flutter app to the live room client through three routes set up when the engine
 * attaches. A method channel forwards each call to the ILive instance. An event channel hands its
 * sink to that instance while Dart listens. A platform view factory builds one LiveView per
 * embedded view. onAttachedToEngine must run first, since it stores the application context that
 * init and initSDK pass on and creates the channels that onDetachedFromEngine later unhooks.
 */
package com.almefen.cece_live_plugin;

import android.content.Context;

import com.almefen.cece_live_plugin.live.ILive;
import com.almefen.cece_live_plugin.live.qldd.QlddLiveClient;
import com.almefen.cece_live_plugin.view.LiveView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * The live plug-in the Flutter host loads. It registers the factory of LiveView (view type
 * VIEW_TYPE, made from the creation params' "uid"), runs ILive's calls that come on the method
 * channel CHANNEL (a call's arguments named as ILive names its parameters; the context is the
 * app's), and hands the room's events to the listener of the event channel EVENTS.
 */
public class CeceLivePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public static final String CHANNEL = "cece_live_plugin";
    public static final String EVENTS = "cece_live_plugin/event";
    public static final String VIEW_TYPE = "cece_live_view";

    /**
     * Fetched once per plugin object; every channel call and the event sink go to this one
     * instance.
     */
    private final ILive live = QlddLiveClient.getInstance();
    private Context context;
    private MethodChannel channel;
    private EventChannel events;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context, not an activity, is what init and initSDK receive.
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
        events = new EventChannel(binding.getBinaryMessenger(), EVENTS);
        events.setStreamHandler(this);
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                // A uid is read only when the creation params decode to a map; any other payload,
                // or none, gives LiveView a null uid.
                return new LiveView(context, args instanceof Map ? (String) ((Map<?, ?>) args).get("uid") : null);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handlers stops further calls and listen requests from reaching this object.
        channel.setMethodCallHandler(null);
        events.setStreamHandler(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink sink) {
        // While Dart listens the live client holds this sink; onCancel replaces it with null when
        // Dart stops listening.
        live.setLiveEventChannel(sink);
    }

    @Override
    public void onCancel(Object arguments) {
        live.setLiveEventChannel(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initSDK":
                // initSDK is the only call whose reply carries a value: ILive's result goes back
                // as is, and the early return avoids a second success reply below. enablePunch
                // counts as true only for a real boolean true, so a missing or null value means
                // false.
                result.success(live.initSDK(context, call.<String>argument("alliId"), intArg(call, "type"),
                        intArg(call, "logStyle"), intArg(call, "recommendServerId"), call.<String>argument("httpServerUrl"),
                        intArg(call, "dns_query_interval_ms"), call.<String>argument("alliHttpServerDomains"),
                        intArg(call, "domainNameSwitch"), Boolean.TRUE.equals(call.argument("enablePunch")),
                        intArg(call, "recommendSocPtlType")));
                return;
            case "init":
                live.init(context);
                break;
            case "viewerEnterRoom":
                live.viewerEnterRoom(call.<String>argument("uid"), call.<String>argument("roomId"),
                        call.<String>argument("creatorUid"), call.<String>argument("cdnPlayUrl"), intArg(call, "mode"));
                break;
            // The method name keeps its capital H, so Dart must send "HosterEnterRoom" exactly;
            // the hoster is identified by creatorUid here.
            case "HosterEnterRoom":
                live.HosterEnterRoom(call.<String>argument("creatorUid"), call.<String>argument("roomId"),
                        call.<String>argument("turnpUrl"), call.<String>argument("cdnPlayUrl"), intArg(call, "mode"));
                break;
            case "applyLinkMike":
                live.applyLinkMike(call.<String>argument("roomId"), call.<String>argument("turnpUrl"),
                        call.<String>argument("cdnPlayUrl"), call.<Map<String, String>>argument("userParams"));
                break;
            case "userLeaveMike":
                // The key is spelled publiserId and must match what Dart sends.
                live.userLeaveMike(call.<String>argument("roomId"), call.<String>argument("publiserId"),
                        call.<String>argument("token"));
                break;
            case "leaveRoom":
                live.leaveRoom();
                break;
            case "hosterLeaveMike":
                live.hosterLeaveMike(call.<String>argument("senderUid"), call.<String>argument("receiverUid"));
                break;
            case "hosterAcceptLinkMike":
                live.hosterAcceptLinkMike(call.<String>argument("senderUid"), call.<String>argument("receiverUid"));
                break;
            case "hosterRefuseLinkMike":
                live.hosterRefuseLinkMike(call.<String>argument("senderUid"), call.<String>argument("receiverUid"));
                break;
            case "onResume":
                live.onResume();
                break;
            case "onPause":
                live.onPause();
                break;
            default:
                // Unknown names reply notImplemented and return, so success is not also sent.
                result.notImplemented();
                return;
        }
        // Every case that breaks out of the switch replies with a null success after its ILive
        // method returns.
        result.success(null);
    }

    private static int intArg(MethodCall call, String key) {
        // Numbers of any boxed type are narrowed with intValue; a missing key, null or a
        // non-number gives 0. Example: a Long 7 yields 7, the string "7" yields 0.
        Object value = call.argument(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
