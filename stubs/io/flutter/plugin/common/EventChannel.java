// Stand-in for Flutter's embedding EventChannel (io.flutter.plugin.common; Flutter's embedding is not served by any registry): a stream of events to the Flutter side. As in Flutter, the Flutter side's "listen" and "cancel" calls on the channel start and stop the stream; each event goes back on the channel.
package io.flutter.plugin.common;

import java.util.Collections;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                MethodCall call = (MethodCall) message;
                if ("listen".equals(call.method)) {
                    // Unlike Flutter, a second listen does not cancel the first sink, and a sink
                    // keeps sending after cancel.
                    handler.onListen(call.arguments, new EventSink() {
                        @Override
                        public void success(Object event) {
                            messenger.send(name, event);
                        }
                    });
                } else if ("cancel".equals(call.method)) {
                    handler.onCancel(call.arguments);
                } else {
                    reply.reply(null);
                    return;
                }
                reply.reply(Collections.singletonList(null));
            }
        });
    }

    /** Starts and stops the events of a listener. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Receives the plug-in's events; the Flutter side (or a host standing in for it) implements it.
     */
    public interface EventSink {
        void success(Object event);
    }
}
