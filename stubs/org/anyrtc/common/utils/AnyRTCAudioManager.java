// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): routes call audio; with no audio device here it only runs the caller's change hook once on init.
package org.anyrtc.common.utils;

import android.content.Context;

public class AnyRTCAudioManager {
    private final Runnable onStateChange;
    private boolean initialized;

    private AnyRTCAudioManager(Context context, Runnable onStateChange) {
        this.onStateChange = onStateChange;
    }

    public static AnyRTCAudioManager create(Context context, Runnable onStateChange) {
        return new AnyRTCAudioManager(context, onStateChange);
    }

    public void init() {
        if (initialized) return;
        initialized = true;
        if (onStateChange != null) onStateChange.run();
    }

    public void close() {
        initialized = false;
    }
}
