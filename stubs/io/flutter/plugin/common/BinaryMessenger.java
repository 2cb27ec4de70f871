// Stand-in for Flutter's embedding BinaryMessenger (io.flutter.plugin.common; Flutter's embedding is not served by any registry): carries the channels' messages between the Flutter side and the platform. With no Dart side and no codecs here, a message is the value itself (a MethodCall, an event) and a reply the codec's envelope as a list: [result], [code, message, details] for an error, null for a method not implemented.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A message to the Flutter side on the channel. */
    void send(String channel, Object message);

    /** What answers the Flutter side's messages on the channel (null: nothing). */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
