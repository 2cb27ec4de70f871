// Stand-in for Flutter's embedding EventChannel (io.flutter.plugin.common; Flutter's embedding is not served by any registry): only the event sink a plug-in sends its events to.
package io.flutter.plugin.common;

public final class EventChannel {
    /**
     * Receives the plug-in's events; the Flutter side (or a host standing in for it) implements it.
     */
    public interface EventSink {
        void success(Object event);
    }
}
