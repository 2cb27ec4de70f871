// Stand-in for Flutter's embedding PlatformView (io.flutter.plugin.platform; Flutter's embedding is not served by any registry): an Android view the Flutter engine embeds.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
