// Stand-in for Flutter's embedding PlatformViewRegistry (io.flutter.plugin.platform; Flutter's embedding is not served by any registry): where plug-ins register their view factories by view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** False when the view type already has a factory. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
