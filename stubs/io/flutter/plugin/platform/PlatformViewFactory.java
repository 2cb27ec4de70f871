// Stand-in for Flutter's embedding PlatformViewFactory (io.flutter.plugin.platform; Flutter's embedding is not served by any registry): makes the Android views the Flutter side embeds, from their creation params.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    /** The creation params arrive as values here, so the codec is not applied (see MessageCodec). */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    /** A new view; args are the creation params the Flutter side passed. */
    public abstract PlatformView create(Context context, int viewId, Object args);
}
