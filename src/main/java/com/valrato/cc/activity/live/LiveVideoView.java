package com.valrato.cc.activity.live;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

/**
 * Lays out the video windows of a live room inside the given container: the local (or the
 * host's) window fills it, and up to three linked guests sit in small windows along the right
 * edge (RTMPC_V_1X3).
 */
public class LiveVideoView {

    public enum VideoLayoutMode {
        RTMPC_V_1X3
    }

    private final Context context;
    private final RelativeLayout container;
    private final EglBase eglBase;
    private final boolean isHost;
    private final VideoLayoutMode layoutMode;
    private FrameLayout localWindow;
    private VideoRenderer localRenderer;

    public LiveVideoView(Context context, RelativeLayout container, EglBase eglBase, boolean isHost, VideoLayoutMode layoutMode) {
        this.context = context;
        this.container = container;
        this.eglBase = eglBase;
        this.isHost = isHost;
        this.layoutMode = layoutMode;
    }

    /**
     * Opens the full-size window and returns the renderer the engine draws the local camera (for
     * the host) or the pulled stream (for a guest) into. Opening twice returns the same renderer.
     */
    public VideoRenderer OnRtcOpenLocalRender(RendererCommon.ScalingType scalingType) {
        // A second open reuses the window already added, so the container never holds two
        // full-size windows.
        if (localRenderer != null) {
            return localRenderer;
        }
        localWindow = new FrameLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the full-size window beneath any guest windows added later, so the small
        // windows stay drawn on top of it.
        container.addView(localWindow, 0, params);
        // The container is made visible only once it has a window to draw into.
        container.setVisibility(View.VISIBLE);
        localRenderer = new VideoRenderer();
        return localRenderer;
    }

    /** Closes the local window, e.g. when the stream ends. */
    public void OnRtcRemoveLocalRender() {
        if (localWindow != null) {
            container.removeView(localWindow);
            localWindow = null;
        }
        // Cleared even when there was no window, so the next open builds a fresh window and
        // renderer.
        localRenderer = null;
    }
}
